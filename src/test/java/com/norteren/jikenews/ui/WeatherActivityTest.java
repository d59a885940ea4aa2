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

	private static Weather weather(String code) {
		return new WeatherAsyncTast(RuntimeEnvironment.getApplication(), code) {
			protected void onPostExec(ApiResult<Weather> t) {
			}
		}.doInBackground().getResult();
	}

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
		WeatherActivity.currentCityIndex = 2;
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertEquals("云浮", shown(activity, "city"));
		assertEquals("22℃", shown(activity, "temp"));

		View panel = activity.findViewById(R.id.wea_main_view1);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(3, WeatherActivity.currentCityIndex);
		// the empty fourth entry leaves its panel as it was and breaks nothing
		panel = activity.findViewById(R.id.wea_main_view2);
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 400, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_MOVE, 300, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_MOVE, 200, 100, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(0, WeatherActivity.currentCityIndex);
		assertEquals("北京", shown(activity, "city"));
	}
}
