/*
 * Shows one city's weather at a time from the static weathers array, which the cached "weathers"
 * entry replaces when present. Two panels alternate: setWeather fills the hidden one, then the
 * panels swap visibility and which flips so it names the visible panel. Horizontal flings step
 * currentCityIndex forward or back with wrap-around, animate both panels and move the selected
 * marker. Leaving by back key or either button finishes the activity and broadcasts
 * ACTION_CHANGE_WEATHER with the new index only when it differs from the index on entry.
 */
package com.norteren.jikenews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.ui.JikeActivity;

public class WeatherActivity extends JikeActivity {

	/**
	 * Minimum horizontal travel, in pixels, for a fling to change city; the Y distance only gates
	 * the vertical branches, which do nothing.
	 */
	private static final int FLING_MIN_DISTANCE_X = 150;
	private static final int FLING_MIN_DISTANCE_Y = 50;

	/**
	 * Compared with the absolute fling velocity, which GestureDetector reports in pixels per
	 * second.
	 */
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Static, so the array and the chosen city outlive this activity and the next instance opens
	 * on the same city.
	 */
	public static Weather[] weathers = null;
	public static int currentCityIndex = 0;

	private int preIndex;
	/**
	 * dCodes gives today's image and zCodes the four later days' images, both indexed by
	 * getWeaIconNum, so only numbers 0 to 25 find an entry.
	 */
	private int[] dCodes = { R.raw.d0, R.raw.d1, R.raw.d2, R.raw.d3, R.raw.d4,
			R.raw.d5, R.raw.d6, R.raw.d7, R.raw.d8, R.raw.d9, R.raw.d10,
			R.raw.d11, R.raw.d12, R.raw.d13, R.raw.d14, R.raw.d15, R.raw.d16,
			R.raw.d17, R.raw.d18, R.raw.d19, R.raw.d20, R.raw.d21, R.raw.d22,
			R.raw.d23, R.raw.d24, R.raw.d25 };
	private int[] zCodes = { R.raw.z0, R.raw.z1, R.raw.z2, R.raw.z3, R.raw.z4,
			R.raw.z5, R.raw.z6, R.raw.z7, R.raw.z8, R.raw.z9, R.raw.z10,
			R.raw.z11, R.raw.z12, R.raw.z13, R.raw.z14, R.raw.z15, R.raw.z16,
			R.raw.z17, R.raw.z18, R.raw.z19, R.raw.z20, R.raw.z21, R.raw.z22,
			R.raw.z23, R.raw.z24, R.raw.z25 };

	/**
	 * which is the visible panel; setWeather always writes into the other one, weaMainViews[1 -
	 * which].
	 */
	private LinearLayout[] weaMainViews = new LinearLayout[2];
	private int which = 0;

	/**
	 * One marker per city; a city change unselects the old marker and selects the new one.
	 */
	private ImageView[] imageViews = new ImageView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		// The tab shell keeps the four cities' weathers here.
		Weather[] cached = (Weather[]) MemCacheMgr.getAttri("weathers");
		// Without a cached array the static one from an earlier instance stays.
		if (cached != null) {
			weathers = cached;
		}

		// Field initializers run at construction, so mOnGestureListener already exists here.
		mGestureDetector = new GestureDetector(mOnGestureListener);

		imageViews[0] = (ImageView) findViewById(R.id.city0);
		imageViews[1] = (ImageView) findViewById(R.id.city1);
		imageViews[2] = (ImageView) findViewById(R.id.city2);
		imageViews[3] = (ImageView) findViewById(R.id.city3);

		weaMainViews[0] = (LinearLayout) findViewById(R.id.wea_main_view1);
		// Both panels feed the same detector; its onDown returning true is what lets the rest of
		// the gesture reach it.
		weaMainViews[0].setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		weaMainViews[1] = (LinearLayout) findViewById(R.id.wea_main_view2);
		weaMainViews[1].setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// Remembers the city on entry so that leaving tells the header of the city only when
		// the user switched cities.
		preIndex = currentCityIndex;
		// currentCityIndex must be 0 to 3 here, since only four markers exist.
		imageViews[currentCityIndex].setImageResource(R.drawable.wea_mark_selected);
		setWeather(currentCityIndex);

		// setWeather has filled the hidden panel, weaMainViews[1 - which], which is shown now.
		which = 1 - which;
		weaMainViews[which].setVisibility(View.VISIBLE);
		weaMainViews[1 - which].setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes first, then the header is told of the city only if it changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish does not end this method, so changeWeather still runs and can broadcast.
			finish();
			changeWeather();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private GestureDetector mGestureDetector = null;
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Finger moving right to left by more than 150 px advances; with three cities, index 2
			// becomes 3 and wraps to 0.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE_X
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// With one city or none the fling changes nothing.
				if (weathers != null && weathers.length > 1) {
					Animation[] anis = { AnimationUtils.loadAnimation(
							WeatherActivity.this, R.anim.wea_left_anim_0),
							AnimationUtils.loadAnimation(WeatherActivity.this,
									R.anim.wea_left_anim_1) };

					// The visible panel, weaMainViews[which], always gets the _0 animation and the
					// incoming panel the _1 one, whichever index each holds.
					weaMainViews[0].startAnimation(anis[which]);
					weaMainViews[1].startAnimation(anis[1 - which]);
					imageViews[currentCityIndex].setImageResource(R.drawable.wea_mark_unselected);
					currentCityIndex++;
					if (currentCityIndex >= weathers.length) {
						currentCityIndex = 0;
					}
					setWeather(currentCityIndex);

					// Shows the panel setWeather just filled, then flips which so it names the
					// visible panel again.
					weaMainViews[1 - which].setVisibility(View.VISIBLE);
					weaMainViews[which].setVisibility(View.GONE);
					which = 1 - which;
					imageViews[currentCityIndex].setImageResource(R.drawable.wea_mark_selected);

				}
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE_X
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

				// Finger moving left to right goes back; index 0 becomes -1 and wraps to length -
				// 1, which is 2 for three cities.
				if (weathers != null && weathers.length > 1) {
					Animation[] anis = { AnimationUtils.loadAnimation(
							WeatherActivity.this, R.anim.wea_right_anim_0),
							AnimationUtils.loadAnimation(WeatherActivity.this,
									R.anim.wea_right_anim_1) };
					weaMainViews[0].startAnimation(anis[which]);
					weaMainViews[1].startAnimation(anis[1 - which]);
					imageViews[currentCityIndex].setImageResource(R.drawable.wea_mark_unselected);
					currentCityIndex--;
					if (currentCityIndex < 0) {
						currentCityIndex = weathers.length - 1;
					}
					setWeather(currentCityIndex);

					weaMainViews[1 - which].setVisibility(View.VISIBLE);
					weaMainViews[which].setVisibility(View.GONE);
					which = 1 - which;
					imageViews[currentCityIndex].setImageResource(R.drawable.wea_mark_selected);

				}
			} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE_Y
					&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {

			} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE_Y
					&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {

			}
			// Returns false even after a city change.
			return false;
		}
	};

	/**
	 * "12" gives 12 and "3-5" gives 3, the part before the first '-'; "abc" or "-1" (empty text
	 * before '-') fail to parse and give 0. The result is not range-checked, so a number above 25
	 * throws at the array lookup and setWeather's catch swallows it.
	 */
	private int getWeaIconNum(String weaCode) {
		int ret = 0;
		int index = weaCode.indexOf('-');
		if (index == -1) {
			try {
				ret = Integer.parseInt(weaCode);
			} catch (NumberFormatException ne) {
			}
		} else {
			try {
				ret = Integer.parseInt(weaCode.substring(0, index));
			} catch (NumberFormatException ne) {
			}
		}
		return ret;
	}

	/**
	 * An index that is out of range or null, or a null entry, leaves the panel untouched. Any
	 * exception below is swallowed and leaves the rest of the panel unfilled. weas needs at least
	 * five days. It fills the hidden panel, which the caller then shows.
	 */
	private void setWeather(int index) {
		if (index < 0 || weathers == null) {
			return;
		} else if (index < weathers.length) {
			if (weathers[index] == null) {
				return;
			}
		} else {
			return;
		}

		try {
			Weather weather = weathers[index];
			// The hidden panel; the caller makes it visible afterwards.
			LinearLayout ll = weaMainViews[1 - which];

			((TextView) ll.findViewById(R.id.city_name)).setText(weather.city);
			((TextView) ll.findViewById(R.id.wea_date))
					.setText(weather.weas[0].date);
			((TextView) ll.findViewById(R.id.wea_date2))
					.setText("农历：" + weather.weas[0].date2);

			// Today uses dCodes; the four later days use zCodes.
			int weaIconNum = getWeaIconNum(weather.weas[0].weaCode);
			((ImageView) ll.findViewById(R.id.today_wea_img))
					.setImageResource(dCodes[weaIconNum]);
			StringBuffer sb = new StringBuffer();
			sb.append(weather.weas[0].wea).append(",温度：").append(weather.weas[0].tem)
					.append(",").append(weather.weas[0].wind).append(",紫外线")
					.append(weather.weas[0].uvi).append(",穿衣指数：")
					.append(weather.weas[0].di);
			((TextView) ll.findViewById(R.id.other_desc)).setText(sb);

			String date = weather.weas[1].date;
			// Keeps the text after the first "年"; without one, indexOf gives -1, so substring(0)
			// keeps the whole string.
			date = date.substring(date.indexOf("年") + 1);
			((TextView) ll.findViewById(R.id.day1_date)).setText(date);
			((TextView) ll.findViewById(R.id.day1_week))
					.setText(weather.weas[1].week);
			weaIconNum = getWeaIconNum(weather.weas[1].weaCode);
			((ImageView) ll.findViewById(R.id.day1_img))
					.setImageResource(zCodes[weaIconNum]);
			// Only the first two parts are used; with fewer, that day's two views keep whatever
			// this panel last showed.
			String[] tems = weather.weas[1].tem.split("~");
			if (tems != null && tems.length >= 2) {
				((TextView) ll.findViewById(R.id.day1_temp1)).setText(tems[0]);
				((TextView) ll.findViewById(R.id.day1_temp2)).setText(tems[1]);
			}

			date = weather.weas[2].date;
			date = date.substring(date.indexOf("年") + 1);
			((TextView) ll.findViewById(R.id.day2_date)).setText(date);
			((TextView) ll.findViewById(R.id.day2_week))
					.setText(weather.weas[2].week);
			weaIconNum = getWeaIconNum(weather.weas[2].weaCode);
			((ImageView) ll.findViewById(R.id.day2_img))
					.setImageResource(zCodes[weaIconNum]);
			tems = weather.weas[2].tem.split("~");
			if (tems != null && tems.length >= 2) {
				((TextView) ll.findViewById(R.id.day2_temp1)).setText(tems[0]);
				((TextView) ll.findViewById(R.id.day2_temp2)).setText(tems[1]);
			}

			date = weather.weas[3].date;
			date = date.substring(date.indexOf("年") + 1);
			((TextView) ll.findViewById(R.id.day3_date)).setText(date);
			((TextView) ll.findViewById(R.id.day3_week))
					.setText(weather.weas[3].week);
			weaIconNum = getWeaIconNum(weather.weas[3].weaCode);
			((ImageView) ll.findViewById(R.id.day3_img))
					.setImageResource(zCodes[weaIconNum]);
			tems = weather.weas[3].tem.split("~");
			if (tems != null && tems.length >= 2) {
				((TextView) ll.findViewById(R.id.day3_temp1)).setText(tems[0]);
				((TextView) ll.findViewById(R.id.day3_temp2)).setText(tems[1]);
			}

			date = weather.weas[4].date;
			date = date.substring(date.indexOf("年") + 1);
			((TextView) ll.findViewById(R.id.day4_date)).setText(date);
			((TextView) ll.findViewById(R.id.day4_week))
					.setText(weather.weas[4].week);
			weaIconNum = getWeaIconNum(weather.weas[4].weaCode);
			((ImageView) ll.findViewById(R.id.day4_img))
					.setImageResource(zCodes[weaIconNum]);
			tems = weather.weas[4].tem.split("~");
			if (tems != null && tems.length >= 2) {
				((TextView) ll.findViewById(R.id.day4_temp1)).setText(tems[0]);
				((TextView) ll.findViewById(R.id.day4_temp2)).setText(tems[1]);
			}
		} catch (Exception e) {

		}

	}

	/** click */
	public void onClick(View v) {
		// Both buttons finish and tell the header of the city if it changed.
		if (R.id.btn_left == v.getId() || R.id.btn_right == v.getId()) {
			finish();
			changeWeather();
		}
	}

	private void changeWeather() {
		// A full loop back to the entry city sends nothing.
		if (preIndex != currentCityIndex) {
			// The "index" extra carries the newly chosen city.
			sendBroadcast(new Intent(MainTabActivity.ACTION_CHANGE_WEATHER).putExtra("index", currentCityIndex));
		}
	}
}
