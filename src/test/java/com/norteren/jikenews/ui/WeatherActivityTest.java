/*
 * Checks WeatherActivity's two panels, which take turns being visible and hold the current city.
 * The test fills the "weathers" memory cache with three fetched cities and an empty Weather,
 * starts at index 2, and sends synthetic flings: leftward moves to the next city and wraps after
 * the last, rightward moves back and wraps before the first. An entry with no data leaves its
 * panel unchanged.
 */
package com.norteren.jikenews.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.asynctask.impl.WeatherAsyncTast;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	/**
	 * Fetches from the stub server, so the caller must start it first.
	 */
	private static Weather weather(String code) {
		return new WeatherAsyncTast(RuntimeEnvironment.getApplication(), code) {
			protected void onPostExec(ApiResult<Weather> t) {
			}
		}.doInBackground().getResult();
	}

	/**
	 * Reads from whichever panel is visible: "city" gives the city name, anything else the first
	 * day's second temperature.
	 */
	private static String shown(WeatherActivity activity, String what) {
		for (int id : new int[] { R.id.wea_main_view1, R.id.wea_main_view2 }) {
			LinearLayout panel = (LinearLayout) activity.findViewById(id);
			if (panel.getVisibility() == View.VISIBLE) {
				return ((TextView) panel.findViewById("city".equals(what) ? R.id.city_name : R.id.day1_temp2)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void showsTheCachedCitiesAndMovesToTheNextOnAFling() {
		StubServer.start();
		// the fourth city's weather has not come yet
		MemCacheMgr.setAttri("weathers", new Weather[] { weather("110000"), weather("310000"), weather("445300"), new Weather() });
		// The static index is set before the activity is built, so it opens on the third city.
		WeatherActivity.currentCityIndex = 2;
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertEquals("云浮", shown(activity, "city"));
		assertEquals("22℃", shown(activity, "temp"));

		// From index 2 a leftward fling moves to index 3.
		fling(activity.findViewById(R.id.wea_main_view1), -100);
		assertEquals(3, WeatherActivity.currentCityIndex);
		// the empty fourth entry leaves its panel as it was and breaks nothing
		fling(activity.findViewById(R.id.wea_main_view2), -100);
		// With four entries the next after index 3 wraps to 0.
		assertEquals(0, WeatherActivity.currentCityIndex);
		assertEquals("北京", shown(activity, "city"));

		// with three cities, a fling back from the first wraps to the third and shows it
		WeatherActivity.weathers = new Weather[] { weather("110000"), weather("310000"), weather("445300") };
		// Setting the static array directly makes the activity use three cities; a rightward fling
		// from 0 then wraps to 2.
		fling(activity.findViewById(R.id.wea_main_view2), 100);
		assertEquals(2, WeatherActivity.currentCityIndex);
		assertEquals("云浮", shown(activity, "city"));
	}

	/** A fling of three 100 px steps, leftward for a negative step. */
	private static void fling(View panel, int step) {
		// Traced for step -100: down at x 400, moves to 300 and 200, up at 100, each event 20 ms
		// after the last; step 100 starts at 100 and ends at 400.
		long t = SystemClock.uptimeMillis();
		int x = step < 0 ? 400 : 100;
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= 3; i++) {
			int action = i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x + step * i, 100, 0));
		}
	}
}
