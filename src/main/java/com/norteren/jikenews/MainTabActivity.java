/*
 * Hosts the app's five bottom tabs, each launching its own activity, under one title bar whose
 * center text and left slot change with the selected tab. On creation it registers a receiver for
 * three broadcast actions, builds the tabs, draws the first header, starts a version check and
 * starts loading weather for four configured cities. Weather results go into a four-entry Weather
 * array stored in MemCacheMgr under "weathers"; setWeather reads that array back, and weaIndex
 * picks which entry is drawn. Tapping the title on the hot-area or city tab opens a dialog that
 * saves four selections to the default SharedPreferences and broadcasts refresh actions. A version
 * result can lead to downloading an APK, writing it to a file and opening it with an install
 * intent.
 */
package com.norteren.jikenews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.asynctask.impl.DownloadAsyncTast;
import com.norteren.jikenews.asynctask.impl.UpgradeAsyncTast;
import com.norteren.jikenews.asynctask.impl.WeatherAsyncTast;
import com.norteren.jikenews.model.Region;
import com.norteren.jikenews.model.Version;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.SearchResultActivity;
import com.norteren.jikenews.ui.TodayActivity;
import com.norteren.jikenews.ui.WeatherActivity;
import com.norteren.jikenews.ui.item.CityNewsActivity;
import com.norteren.jikenews.ui.item.FocusActivity;
import com.norteren.jikenews.ui.item.HotMapActivity;
import com.norteren.jikenews.ui.item.MoreActivity;
import com.norteren.jikenews.ui.item.RealtimeActivity;
import com.norteren.jikenews.ui.manager.MemCacheMgr;
import com.norteren.jikenews.ui.manager.ThreadMgr;
import com.norteren.ui.JikeTabActivity;
import com.norteren.utils.CityHelper;
import com.norteren.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MainTabActivity extends JikeTabActivity {
	public static final String ACTION_REFRESH_WEATHER = "ACTION_REFRESH_WEATHER";
	public static final String ACTION_CHANGE_WEATHER = "ACTION_CHANGE_WEATHER";
	public static final String ACTION_NET_UNGELIVABLE = "ACTION_NET_UNGELIVABLE";

	/**
	 * Handles the three actions registered in onCreate. A refresh reloads all four cities'
	 * weather. A change reads the "index" extra (default 0) into weaIndex and redraws. The network
	 * action swaps the tab content background. Exceptions from refreshWeather are swallowed, so a
	 * stored province or city index outside the region arrays leaves the shown weather as it was
	 * instead of failing the receiver.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_WEATHER.equals(action)) {
				try {
					refreshWeather();
				} catch (Exception e) {
				}
			} else if (ACTION_CHANGE_WEATHER.equals(action)) {
				weaIndex = intent.getIntExtra("index", 0);
				setWeather(weaIndex);
			}else if(ACTION_NET_UNGELIVABLE.equals(action)){
				findViewById(android.R.id.tabcontent).setBackgroundResource(R.drawable.ipad_jike_netoff);
			}
		}
	};

	/**
	 * Icon table indexed by the number getWeaIconNum takes from a weather code. It has 26 entries,
	 * so usable indices run from 0 to 25.
	 */
	public final int[] wCodes = new int[] { R.raw.w0, R.raw.w1, R.raw.w2,
			R.raw.w3, R.raw.w4, R.raw.w5, R.raw.w6, R.raw.w7, R.raw.w8,
			R.raw.w9, R.raw.w10, R.raw.w11, R.raw.w12, R.raw.w13, R.raw.w14,
			R.raw.w15, R.raw.w16, R.raw.w17, R.raw.w18, R.raw.w19, R.raw.w20,
			R.raw.w21, R.raw.w22, R.raw.w23, R.raw.w24, R.raw.w25,};

	/**
	 * Selects one of the four weather entries (0 to 3). The receiver, the weather task callbacks,
	 * setHead and the weather-view click all read or write it.
	 */
	private int weaIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setHead runs, because setHead and setWeather look up the
		// title views by id.
		setContentView(R.layout.main_tab);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_WEATHER);
		intentFilter.addAction(ACTION_CHANGE_WEATHER);
		intentFilter.addAction(ACTION_NET_UNGELIVABLE);
		// Paired with unregisterReceiver in onDestroy; the receiver lives only as long as this
		// activity.
		registerReceiver(broadcastReceiver, intentFilter);
		final TabHost _TabHost = getTabHost();
		// Tabs must exist before setHead(0), because setWeather checks getCurrentTab, which is tab
		// 0 once the first tab has been added.
		initBar(_TabHost);
		setHead(0);
		checkVersion();
		try{
		// Any failure here, such as a stored index outside the region arrays, is swallowed so the
		// activity still opens without weather.
		refreshWeather();
		}catch(Exception e){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Cache clearing is handed to ThreadMgr instead of running inline during onDestroy.
		ThreadMgr.exec(new Runnable() {
			@Override
			public void run() {
				FileHelper.clearCache();
			}
		});
	}

	// 初始化底部
	private void initBar(final TabHost _TabHost) {
		// 焦点
		ImageView ivFocus = new ImageView(this);
		// Each of the five tabs follows the same pattern: an ImageView with a selector background,
		// centered in a RelativeLayout used as the indicator, and a touch listener that switches
		// both the tab and the header on ACTION_DOWN.
		ivFocus.setId(R.id.iv_focus);
		ivFocus.setBackgroundResource(R.drawable.foot_focus_selector);
		ivFocus.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_TabHost.setCurrentTab(0);
					setHead(0);
				}
				// Every touch is consumed here, so the tab switch and the header update happen
				// together in this listener on the press, not on release.
				return true;
			}
		});
		RelativeLayout rl = new RelativeLayout(this);
		rl.setGravity(Gravity.CENTER_HORIZONTAL);
		rl.addView(ivFocus);
		// The order tabs are added fixes their indices: 0 focus, 1 realtime, 2 hot area, 3 city, 4
		// more. setHead, onClick and setWeather all compare against these numbers.
		_TabHost.addTab(_TabHost.newTabSpec("focus")
				.setIndicator(rl)
				.setContent(new Intent(this, FocusActivity.class)));
		// 实时
		ImageView ivTime = new ImageView(this);
		ivTime.setId(R.id.iv_time);
		ivTime.setBackgroundResource(R.drawable.foot_time_selector);
		ivTime.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_TabHost.setCurrentTab(1);
					setHead(1);
				}
				return true;
			}
		});
		RelativeLayout rl1 = new RelativeLayout(this);
		rl1.setGravity(Gravity.CENTER_HORIZONTAL);
		rl1.addView(ivTime);
		_TabHost.addTab(_TabHost.newTabSpec("time")
				.setIndicator(rl1)
				.setContent(new Intent(this, RealtimeActivity.class)));
		// 热区
		ImageView ivHotarea = new ImageView(this);
		ivHotarea.setId(R.id.iv_hotarea);
		ivHotarea.setBackgroundResource(R.drawable.foot_hotarea_selector);
		ivHotarea.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_TabHost.setCurrentTab(2);
					setHead(2);
				}
				return true;
			}
		});
		RelativeLayout rl2 = new RelativeLayout(this);
		rl2.setGravity(Gravity.CENTER_HORIZONTAL);
		rl2.addView(ivHotarea);
		_TabHost.addTab(_TabHost.newTabSpec("hotarea")
				.setIndicator(rl2)
				.setContent(new Intent(this, HotMapActivity.class)));
		// 城市
		ImageView ivCity = new ImageView(this);
		ivCity.setId(R.id.iv_city);
		ivCity.setBackgroundResource(R.drawable.foot_city_selector);
		ivCity.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_TabHost.setCurrentTab(3);
					setHead(3);
				}
				return true;
			}
		});
		RelativeLayout rl3 = new RelativeLayout(this);
		rl3.setGravity(Gravity.CENTER_HORIZONTAL);
		rl3.addView(ivCity);
		_TabHost.addTab(_TabHost.newTabSpec("city")
				.setIndicator(rl3)
				.setContent(new Intent(this, CityNewsActivity.class)));
		// 更多
		ImageView ivMore = new ImageView(this);
		ivMore.setId(R.id.iv_more);
		ivMore.setBackgroundResource(R.drawable.foot_more_selector);
		ivMore.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_TabHost.setCurrentTab(4);
					setHead(4);
				}
				return true;
			}
		});
		RelativeLayout rl4 = new RelativeLayout(this);
		rl4.setGravity(Gravity.CENTER_HORIZONTAL);
		rl4.addView(ivMore);
		_TabHost.addTab(_TabHost.newTabSpec("more")
				.setIndicator(rl4)
				.setContent(new Intent(this, MoreActivity.class)));
	}

	// key down
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// D-pad keys fall into this empty branch and return true, so they are consumed without
		// effect. Back shows a quit confirmation and also returns true. Only other keys reach the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder bulder = new AlertDialog.Builder(this);
			bulder.setIcon(R.drawable.icon);
			bulder.setTitle(getText(R.string.app_isquit));
			bulder.setPositiveButton(getText(R.string.app_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							quit();
						}
					});
			bulder.setNegativeButton(getText(R.string.app_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			bulder.show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Id 3 builds the search dialog requested by showDialog(3) in onClick; any other id goes to
	 * the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View view = View.inflate(this, R.layout.search_dialog, null);
			final EditText editView = (EditText) view
					.findViewById(R.id.search_dialog_text);
			builder.setTitle("请输入关键字");
			builder.setView(view);
			builder.setPositiveButton("搜新闻",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Input that is empty or only whitespace shows a toast. Otherwise the
							// text is passed untrimmed as the "q" extra, so "  news " is sent with
							// its spaces.
							if ("".equals(editView.getText().toString().trim())
									|| editView == null) {
								Toast.makeText(MainTabActivity.this,
										getText(R.string.app_not_null),
										Toast.LENGTH_SHORT).show();
							} else {
								String q = editView.getText().toString();
								Intent intent = new Intent(MainTabActivity.this,
										SearchResultActivity.class);
								intent.putExtra("q", q);
								startActivity(intent);
							}
						}
					});
			builder.setNegativeButton("取消", null);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Dispatches clicks by view id: the search icon, the weather view in the left slot, and the
	 * title text.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			MainTabActivity.this.showDialog(3);
			break;
		case R.id.weather_view:
			// refreshWeather stores the array before any result arrives, so this check passes once
			// a refresh has started. WeatherActivity then opens on the city currently shown,
			// through its static field.
			if (MemCacheMgr.getAttri("weathers") != null) {
				WeatherActivity.currentCityIndex = weaIndex;
				startActivity(new Intent(this, WeatherActivity.class));
			} else {
				toast("正在获取天气");
			}
			break;
		case R.id.text:
			// The title text opens a settings dialog only on the city tab (3) and the hot-area tab
			// (2). setHead shows the drop-down marker on exactly those two tabs.
			int curr = getTabHost().getCurrentTab();
			if (curr == 3) {
				showCitySetDialog();
			} else if (curr == 2) {
				showHotSetDialog();
			}
			break;
		}
	}

	/**
	 * Shows four rows, each with a province spinner and a dependent city spinner, filled from
	 * stored selections or defaults. On confirm it saves the rows only if all four province and
	 * city pairs differ.
	 */
	private void showCitySetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.cities_setting, null);
		final int[] pId = new int[] { R.id.province_0, R.id.province_1,
				R.id.province_2, R.id.province_3, };
		final int[] cId = new int[] { R.id.city_0, R.id.city_1, R.id.city_2,
				R.id.city_3, };
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		final Region[] regions = CityHelper.getRegions(this);
		// With no region data the method returns without showing a dialog.
		if (regions == null) {
			return;
		}
		// The first onItemSelected for each province spinner comes from the initial selection.
		// Skipping it keeps the city adapter set in the loop below, so the saved city stays
		// selected. Later province changes install a fresh adapter of that province's children,
		// which resets the city to position 0.
		final boolean[] isFirst = new boolean[] { true, true, true, true };
		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(this,
				android.R.layout.simple_spinner_item, regions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner[] provinces = new Spinner[4];
		final Spinner[] cities = new Spinner[4];
		AdapterView.OnItemSelectedListener onItemSelectedListener;
		onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Region[] rs = regions[position].getChildren();
				ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(
						MainTabActivity.this,
						android.R.layout.simple_spinner_item, rs);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				if (parent == provinces[0]) {
					if (isFirst[0]) {
						isFirst[0] = false;
					} else {
						cities[0].setAdapter(adapter);
					}

				} else if (parent == provinces[1]) {
					if (isFirst[1]) {
						isFirst[1] = false;
					} else {
						cities[1].setAdapter(adapter);
					}
				} else if (parent == provinces[2]) {
					if (isFirst[2]) {
						isFirst[2] = false;
					} else {
						cities[2].setAdapter(adapter);
					}
				} else if (parent == provinces[3]) {
					if (isFirst[3]) {
						isFirst[3] = false;
					} else {
						cities[3].setAdapter(adapter);
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		// Default {province, city} positions for rows 0 to 3 when nothing is stored.
		// refreshWeather uses the same four pairs as its fallback.
		final int[][] defaultIndexs = new int[][] { new int[] { 0, 0 },
				new int[] { 8, 0 }, new int[] { 18, 20 }, new int[] { 9, 12 } };
		for (int i = 0; i < 4; ++i) {
			provinces[i] = (Spinner) view.findViewById(pId[i]);
			cities[i] = (Spinner) view.findViewById(cId[i]);
			provinces[i].setAdapter(adapter);
			int index = sp.getInt(JikeConstant.P_KEYS[i], defaultIndexs[i][0]);
			provinces[i].setSelection(index);
			provinces[i].setOnItemSelectedListener(onItemSelectedListener);
			ArrayAdapter<Region> _adapter = new ArrayAdapter<Region>(this,
					android.R.layout.simple_spinner_item,
					regions[index].getChildren());
			_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cities[i].setAdapter(_adapter);
			cities[i].setSelection(sp.getInt(JikeConstant.C_KEYS[i],
					defaultIndexs[i][1]));
		}
		builder.setView(view);
		builder.setTitle("自定义城市");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int p_0 = provinces[0].getSelectedItemPosition();
				int p_1 = provinces[1].getSelectedItemPosition();
				int p_2 = provinces[2].getSelectedItemPosition();
				int p_3 = provinces[3].getSelectedItemPosition();
				int c_0 = cities[0].getSelectedItemPosition();
				int c_1 = cities[1].getSelectedItemPosition();
				int c_2 = cities[2].getSelectedItemPosition();
				int c_3 = cities[3].getSelectedItemPosition();
				// Each row is encoded as province * 100 + city. For example, province 8 with city
				// 0 gives 800, and province 18 with city 20 gives 1820. A set size of 4 means the
				// four pairs are distinct, provided city positions stay below 100.
				Set<Integer> set = new HashSet<Integer>();
				set.add(p_0 * 100 + c_0);
				set.add(p_1 * 100 + c_1);
				set.add(p_2 * 100 + c_2);
				set.add(p_3 * 100 + c_3);
				if (set.size() == 4) {
					SharedPreferences.Editor e = sp.edit();
					e.putInt(JikeConstant.PROV_0_KEY, p_0);
					e.putInt(JikeConstant.PROV_1_KEY, p_1);
					e.putInt(JikeConstant.PROV_2_KEY, p_2);
					e.putInt(JikeConstant.PROV_3_KEY, p_3);
					e.putInt(JikeConstant.CITY_0_KEY, c_0);
					e.putInt(JikeConstant.CITY_1_KEY, c_1);
					e.putInt(JikeConstant.CITY_2_KEY, c_2);
					e.putInt(JikeConstant.CITY_3_KEY, c_3);
					// commit writes synchronously before the broadcasts, so receivers that reload
					// weather or cities read the new positions.
					e.commit();
					CityNewsActivity.reset = true;
					MainTabActivity.this.sendBroadcast(new Intent(
							MainTabActivity.ACTION_REFRESH_WEATHER));
					MainTabActivity.this.sendBroadcast(new Intent(
							CityNewsActivity.ACTION_REFRESH_CITIES));
				} else {
					Toast.makeText(MainTabActivity.this, "设置失败，省份不能重复!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Fills four spinners with the provinces parsed from the map.xml asset and saves four distinct
	 * positions under the keys "custom_0" to "custom_3".
	 */
	private void showHotSetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.hotmap_setting, null);
		// A LinkedHashMap keeps the spinner order the same as the file order. A repeated name
		// replaces the stored Area but keeps its first position.
		HashMap<String, HotMapActivity.Area> areas = new LinkedHashMap<String, HotMapActivity.Area>(35);
		try (InputStream in = getAssets().open("map.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// Only <province> start tags are read. Their name, lng, lat and zoom
					// attributes become an Area, and any other tag is passed over.
					if ("province".equals(tagName)) {
						String name = parser.getAttributeValue(null, "name");
						int lng = Integer.parseInt(parser.getAttributeValue(
								null, "lng"));
						int lat = Integer.parseInt(parser.getAttributeValue(
								null, "lat"));
						int zoom = Integer.parseInt(parser.getAttributeValue(
								null, "zoom"));
						areas.put(name, new HotMapActivity.Area(name, lng, lat, zoom));
					}

					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		final Spinner spinner_0 = (Spinner) view.findViewById(R.id.spinner_0);
		final Spinner spinner_1 = (Spinner) view.findViewById(R.id.spinner_1);
		final Spinner spinner_2 = (Spinner) view.findViewById(R.id.spinner_2);
		final Spinner spinner_3 = (Spinner) view.findViewById(R.id.spinner_3);
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, areas.values().toArray());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_0.setAdapter(adapter);
		spinner_1.setAdapter(adapter);
		spinner_2.setAdapter(adapter);
		spinner_3.setAdapter(adapter);
		// Defaults 0, 1, 2 and 3 give four distinct provinces when nothing has been saved.
		spinner_0.setSelection(sp.getInt("custom_" + 0, 0));
		spinner_1.setSelection(sp.getInt("custom_" + 1, 1));
		spinner_2.setSelection(sp.getInt("custom_" + 2, 2));
		spinner_3.setSelection(sp.getInt("custom_" + 3, 3));

		builder.setView(view);
		builder.setTitle("自定义省份");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int c_0 = spinner_0.getSelectedItemPosition();
				int c_1 = spinner_1.getSelectedItemPosition();
				int c_2 = spinner_2.getSelectedItemPosition();
				int c_3 = spinner_3.getSelectedItemPosition();
				// Saving requires four different spinner positions; any repeat shows a toast and
				// nothing is stored.
				Set<Integer> set = new HashSet<Integer>();
				set.add(c_0);
				set.add(c_1);
				set.add(c_2);
				set.add(c_3);
				if (set.size() == 4) {
					SharedPreferences.Editor e = sp.edit();
					e.putInt("custom_" + 0, c_0);
					e.putInt("custom_" + 1, c_1);
					e.putInt("custom_" + 2, c_2);
					e.putInt("custom_" + 3, c_3);
					e.commit();
					HotMapActivity.reset = true;
					MainTabActivity.this.sendBroadcast(new Intent(
							HotMapActivity.ACTION_REFRESH_PROVINCES));
				} else {
					Toast.makeText(MainTabActivity.this, "设置失败，省份不能重复!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("取消", null);

		builder.show();

	}

	/**
	 * Resolves four cities from stored province and city positions, publishes a new weather array,
	 * and starts one WeatherAsyncTast per city.
	 */
	private void refreshWeather() {
		Region[] regions = CityHelper.getRegions(this);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		final Region[] _cities = new Region[4];
		int[] ps = new int[4];
		int[] cs = new int[4];
		for (int i = 0; i < 4; i++) {
			ps[i] = sp.getInt(JikeConstant.P_KEYS[i], -1);
			cs[i] = sp.getInt(JikeConstant.C_KEYS[i], -1);
			// A value of -1 means the key is missing. One missing row replaces all four cities
			// with the defaults and stops the loop. For example, if rows 0 and 1 are stored but
			// row 2 is not, the stored rows are overwritten too.
			if (ps[i] != -1 && cs[i] != -1) {
				// A stored position outside the region arrays throws here; both callers catch it.
				_cities[i] = regions[ps[i]].getChildren()[cs[i]];
			} else {
				_cities[0] = regions[0].getChildren()[0];
				_cities[1] = regions[8].getChildren()[0];
				_cities[2] = regions[18].getChildren()[20];
				_cities[3] = regions[9].getChildren()[12];
				break;
			}
		}
		// A new array is built on each refresh and filled with empty Weather objects. Until
		// results arrive, setWeather finds weas null and draws nothing.
		final Weather[] weathers = new Weather[4];
		for (int i = 0; i < 4; i++) {
			// A final copy of the loop index lets each callback write its own slot.
			final int _i = i;
			weathers[_i] = new Weather();
			MemCacheMgr.setAttri("weathers", weathers);
			new WeatherAsyncTast(MainTabActivity.this, _cities[i].getCode()) {

				@Override
				protected void onPostExec(ApiResult<Weather> result) {
					if (result != null && result.isSuccess()) {
						weathers[_i] = result.getResult();
						// A result is drawn only when it belongs to the city currently displayed;
						// the other slots are just filled for later use.
						if (_i == weaIndex) {
							setWeather(weaIndex);
						}
					}
				}

			}.execute();
		}
	}

	/**
	 * Draws the selected city's weather into the title's left slot. It returns early while the
	 * array, the entry or its forecast list is missing.
	 */
	private void setWeather(int index) {
		Weather[] weathers = (Weather[]) MemCacheMgr
				.getAttri("weathers");
		if (weathers == null) {
			return;
		}
		Weather weather = weathers[index];
		if (weather == null) {
			return;
		}
		if (weather.weas == null) {
			return;
		}
		TabHost _TabHost = this.getTabHost();
		synchronized (_TabHost) {
			/* 某些界面不显示天气 */
			int tab = _TabHost.getCurrentTab();
			// Only the focus, hot-area and city tabs show weather. Tab 1 uses the same slot for
			// its history button.
			if (tab != 0 && tab != 3 && tab != 2) {
				return;
			}
			View view = View.inflate(this, R.layout.weather_view, null);
			((ImageView) view.findViewById(R.id.img)).setImageResource(wCodes[getWeaIconNum(weather.weas[0].weaCode)]);
			((TextView) view.findViewById(R.id.temp)).setText(weather.weas[0].tem);
			((TextView) view.findViewById(R.id.city)).setText(weather.city);
			LinearLayout left = (LinearLayout) findViewById(R.id.left);
			left.removeAllViews();
			left.addView(view);
		}
	}

	
	/**
	 * Takes the integer before the first '-' of a weather code, or the whole code if there is no
	 * '-'. For example, "7-9" gives 7 and "12" gives 12. Text that is not a number gives 0.
	 */
	private int getWeaIconNum(String code) {
		int index = code.indexOf('-');
		int c = 0;
		if (index == -1) {
			try {
				c = Integer.parseInt(code);
			} catch (NumberFormatException e) {}
		} else {
			try {
				c = Integer.parseInt(code.substring(0, index));
			} catch (NumberFormatException e) {}
		}
		return c;
	}

	/**
	 * Runs the upgrade query. An isForce of 0 shows an optional dialog, 1 shows a dialog that
	 * cannot be dismissed, and any other value shows nothing.
	 */
	private void checkVersion() {
		new UpgradeAsyncTast(this) {
			@Override
			protected void onPostExec(ApiResult<Version> result) {
				if (result != null && result.isSuccess()) {
					final Version version = result.getResult();
					// The download URL is version.http with "?uidi=" and the device id appended.
					final StringBuffer sBuffer = new StringBuffer(version.http);
					sBuffer.append("?uidi=").append(Jike.getDeviceId());
					 
					if (version.isForce == 0) {
						AlertDialog.Builder bulder = new AlertDialog.Builder(
								MainTabActivity.this);
						bulder.setIcon(R.drawable.icon);
						bulder.setTitle(version.intro);
						bulder.setPositiveButton( 
								getText(R.string.app_update_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										update(false,sBuffer.toString() );
									}
								})
								.setNegativeButton(
										getText(R.string.app_update_no), null)
								.show();

					} else if (1 == version.isForce) {
						AlertDialog.Builder bulder = new AlertDialog.Builder(
								MainTabActivity.this);
						bulder.setIcon(R.drawable.icon);
						bulder.setOnKeyListener( new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface arg0, int arg1,
									KeyEvent arg2) {
								// Returning true consumes every key, including back, so the forced
								// dialog closes only through upgrade or quit.
								return true;
							}
						});
						bulder.setTitle(version.intro);
						bulder.setPositiveButton("升级",
								new DialogInterface.OnClickListener() { 
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										update(true,sBuffer.toString() );
									}
								}).setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										quit();
									}
								}).show();

					}
				}
			}
		}.execute();
	}
	/**
	 * Downloads the APK from url, writes it to "jikenews_update.apk" and opens it with the
	 * package-archive MIME type. The forced path blocks the screen with a dialog; the optional
	 * path only shows toasts.
	 */
	private void update(boolean isForced,String url){ 
		if(isForced){
			AlertDialog.Builder bulder = new AlertDialog.Builder(MainTabActivity.this);
			bulder.setIcon(android.R.drawable.ic_dialog_info);
			bulder.setTitle("下载");
			bulder.setMessage("正在下载,请稍后...");
			bulder.setCancelable(false);
			final AlertDialog dialog = bulder.create();

			// On a failed download or write, the forced path shows a toast and calls checkVersion
			// again, so the forced prompt comes back.
			final DownloadAsyncTast tast = new DownloadAsyncTast(MainTabActivity.this,url){
				@Override
				protected void onPostExec(ApiResult<byte[]> result) {
					if(result.isSuccess()){
						byte[] bytes = result.getResult();
						FileHelper fileHelper = new FileHelper(MainTabActivity.this,"jikenews_update.apk");
						try {
							fileHelper.write(bytes);
						} catch (IOException e) {
							e.printStackTrace();
							// A file that could not be written is not installed.
							Toast.makeText(MainTabActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
							// This dismiss is needed here because the return skips the shared
							// dismiss at the end.
							dialog.dismiss();
							checkVersion();
							return;
						}
						File file = fileHelper.getFile();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(intent);
					}else{
						Toast.makeText(MainTabActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
						checkVersion();
					}
					dialog.dismiss();
				}	
			};
			tast.execute();
			// The button is added before show(). It cancels the download and quits, which is the
			// only way out of this non-cancelable dialog.
			dialog.setButton("取消", new DialogInterface.OnClickListener() {   
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tast.cancel(true);
					MainTabActivity.this.quit();
				}
			});
			dialog.show();
		}else{
			Toast.makeText(this,"正在下载,请稍后...",Toast.LENGTH_SHORT).show();
			// In the optional path a failure only shows a toast; the user is not asked again.
			DownloadAsyncTast tast = new DownloadAsyncTast(MainTabActivity.this,url){
				@Override
				protected void onPostExec(ApiResult<byte[]> result) {
					if(result.isSuccess()){
						byte[] bytes = result.getResult(); 
						FileHelper fileHelper = new FileHelper(MainTabActivity.this,"jikenews_update.apk");
						try {
							fileHelper.write(bytes);
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(MainTabActivity.this, "下载失败!", Toast.LENGTH_SHORT).show();
							return;
						}
						File file = fileHelper.getFile();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(intent);
					}else{
						Toast.makeText(MainTabActivity.this, "下载失败!", Toast.LENGTH_SHORT).show(); 
					}
				}	
			};
			tast.execute();
		}
	}
	
	/**
	 * Persists app state and ends the process. When more than 50 file names are tracked, every
	 * tracked file is deleted first.
	 */
	private void quit() {
		if(Jike.savedFileNames.size()>50){
			// The loop runs over an array copy, so deleting files never touches the set while it
			// is being iterated. The set is cleared afterward.
			for(String fileName:Jike.savedFileNames.toArray(new String[0])){
				FileHelper.deleteFile(fileName); 
			} 
			Jike.savedFileNames.clear();
		}
		// Jike.write runs after the cleanup, so it sees the already cleared name set.
		Jike.write(this);
		MainTabActivity.this.finish();
		MemCacheMgr.getInstance().clear();
		// The process exits with status 10 after finishing and clearing the memory cache.
		System.exit(10);
	} 
	
	// 标题栏
	private void setHead(int index) {
		// Clears the left slot every time, then each tab fills it again. Tabs 0, 2 and 3 redraw
		// the weather, tab 1 adds a history button, and tab 4 leaves it empty.
		LinearLayout left = (LinearLayout) findViewById(R.id.left);
		left.removeAllViews();
		TextView center = (TextView) findViewById(R.id.text);
		switch (index) {
		case 0:
			center.setText("焦点");
			findViewById(R.id.title_xiala).setVisibility(View.INVISIBLE);
			setWeather(weaIndex);
			break;
		case 1:
			center.setText("实时");
			findViewById(R.id.title_xiala).setVisibility(View.INVISIBLE);
			Button button = new Button(this);
			button.setId(R.id.btn_today);
			button.setBackgroundResource(R.drawable.jike_history_btn);
		 
			button.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 MainTabActivity.this.startActivity(new Intent(MainTabActivity.this,TodayActivity.class)); 
				}
			});
			left.addView(button);
			break;
		case 2:
			center.setText("热区");
			// The drop-down marker is visible only on the tabs whose title tap opens a settings
			// dialog in onClick.
			findViewById(R.id.title_xiala).setVisibility(View.VISIBLE);
			setWeather(weaIndex);
			break;
		case 3:
			center.setText("城市");
			findViewById(R.id.title_xiala).setVisibility(View.VISIBLE);
			setWeather(weaIndex);
			break;
		case 4:
			center.setText("更多");
			findViewById(R.id.title_xiala).setVisibility(View.INVISIBLE);
			break;
		}
	}

}
