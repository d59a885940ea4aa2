/*
 * Drives IndexActivity under Robolectric against StubServer. Each test switches channel by
 * touching a toolbar item, then polls until the expected text appears, since channels fill their
 * views in background tasks. choose automates the older settings dialogs, and the settings test
 * re-enters channels afterwards to check that they show the saved provinces and cities. The search
 * test follows the started intent into a SearchResultActivity it builds itself.
 */
package com.norteren.android.renrenso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.ui.item.CitySetPreference;
import com.norteren.android.renrenso.ui.item.HotMapDialogPreference;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.ui.SearchResultActivity;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	/**
	 * Kept so close can take the activity through pause, stop and destroy after each test.
	 */
	private ActivityController<IndexActivity> controller;
	private IndexActivity activity;

	@Before
	public void start() {
		StubServer.start();
		// the program's start keeps its application context for the older client
		MemCacheMgr.setAttri("context", RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(IndexActivity.class).setup();
		activity = controller.get();
	}

	/** The channels are singletons of the screen; closing it lets the next test build its own. */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/**
	 * Switches channel by dispatching a lone ACTION_UP to the bar_item of toolbar child index. The
	 * tests use 0 home, 1 hot list, 2 map and 3 city.
	 */
	private void channel(int index) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolBar);
		bar.getChildAt(index).findViewById(R.id.bar_item).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Polls through Screens.waitFor until text is among the strings Screens.texts collects from
	 * view.
	 */
	private void waitForText(final View view, final String text) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(view).contains(text);
			}
		});
	}

	/**
	 * The last child of index_content is taken as the channel in front, and views are looked up
	 * inside it.
	 */
	private View front() {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.index_content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void homeListsTheLatestNews() {
		ListView list = (ListView) activity.findViewById(R.id.index_sy_listview);
		// Lays the list out at 480x4000 so it creates row views. Before layout it has no children
		// whose text could be read.
		list.layout(0, 0, 480, 4000);
		waitForText(list, "马拉松赛事报名人数创新高");
	}

	@Test
	public void hotListShowsItsChannel() {
		channel(1);
		waitForText(activity.findViewById(R.id.head_center), "热榜");
		ListView list = (ListView) front().findViewById(R.id.index_gr_list);
		list.layout(0, 0, 480, 4000);
		waitForText(list, "全国铁路春运购票启动");
	}

	@Test
	public void mapShowsTheHotAreas() {
		channel(2);
		final ListView list = (ListView) front().findViewById(R.id.hot_city_list);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10;
			}
		});
	}

	@Test
	public void cityShowsItsNewsAndWeather() {
		channel(3);
		ListView list = (ListView) front().findViewById(R.id.city_news_listview);
		list.layout(0, 0, 480, 4000);
		waitForText(list, "马拉松赛事报名人数创新高");
		waitForText(activity.findViewById(R.id.index_head), "北京");
	}

	/** Opens pref's dialog from the settings, sets the spinners (id, position) and says yes. */
	private static void choose(SettingPreferenceActivity settings, Preference pref, int... spinners) {
		// Matches pref by identity, so the exact Preference instance the test added must be
		// passed.
		ListAdapter rows = settings.getListView().getAdapter();
		int row = 0;
		while (rows.getItem(row) != pref) {
			row++;
		}
		shadowOf(settings.getListView()).performItemClick(row);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// spinners holds pairs, id then position. For example, (R.id.province_0, 8, R.id.city_0,
		// 0) sets two spinners.
		for (int i = 0; i < spinners.length; i += 2) {
			((Spinner) dialog.findViewById(spinners[i])).setSelection(spinners[i + 1]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work started by the positive button finish before the caller checks toasts or
		// preferences.
		Screens.settle();
	}

	@Test
	public void olderSettingsRefuseARepeatedProvinceAndTheChannelsReadTheirChoice() {
		channel(2);
		SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
		Preference hot = new HotMapDialogPreference(settings, null);
		Preference cities = new CitySetPreference(settings, null);
		settings.getPreferenceScreen().addPreference(hot);
		settings.getPreferenceScreen().addPreference(cities);
		Screens.settle();

		// 北京 twice
		choose(settings, hot, R.id.spinner_1, 0);
		assertEquals("设置失败，省份不能重复!", ShadowToast.getTextOfLatestToast());
		// 广东 in place of 天津
		choose(settings, hot, R.id.spinner_1, 18);
		// Leaving for home and returning to the map shows it again, and custom_2 then carries the
		// newly saved 广东.
		channel(0);
		channel(2);
		assertEquals("广东", ((TextView) front().findViewById(R.id.custom_2)).getText().toString());

		// the second city's province and city twice
		choose(settings, cities, R.id.province_0, 8, R.id.city_0, 0);
		// A refused city choice saves nothing: province_0 stays unset and reads the default -1.
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("province_0", -1));
		// 石家庄 first
		choose(settings, cities, R.id.province_0, 2, R.id.city_0, 0);
		// The city channel then shows the first chosen city in the header.
		channel(3);
		waitForText(activity.findViewById(R.id.index_head), "石家庄");
	}

	@Test
	public void searchListsTheMatches() {
		activity.onClickHandler(activity.findViewById(R.id.index_title_search_btn));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_dialog_text)).setText("地铁");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search runs in the background, so the test waits until it has started an
				// activity.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		// The captured intent is replayed into a fresh SearchResultActivity, carrying the extras
		// the search put there.
		SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		assertEquals("共搜索到1条结果", ((TextView) screen.findViewById(R.id.search_result_top)).getText().toString());
		assertTrue(Screens.texts(screen.findViewById(R.id.search_result_listview)).contains("城市地铁新线路开通运营"));
	}
}
