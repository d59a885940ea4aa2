/*
 * Exercises HotMapActivity in this package and, through it, the HotMapActivity and ContentActivity
 * of the renrenso ui package, with a stub server started before each test. The rows helper
 * flattens the hot-city list into "city hot;" text, so a whole list can be compared as one string.
 * waitForRows waits until that text starts with a given prefix. The tests cover the country list
 * and the province tabs, the path from a hot area to its news and then an article, and the
 * province choice in SettingPreferenceActivity, which is reloaded when the map screen resumes.
 */
package com.norteren.jikenews.ui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mapbar.android.maps.MapView;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.ui.SettingPreferenceActivity;
import com.norteren.android.renrenso.ui.item.HotOverlay;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotMapActivityTest {

	private HotMapActivity activity;
	private ListView list;

	@Before
	public void server() {
		StubServer.start();
	}

	@SuppressWarnings("unchecked")
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
			sb.append(row.get("city")).append(' ').append(row.get("hot")).append(';');
		}
		return sb.toString();
	}

	private void waitForRows(final String start) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The match is on a prefix, so the wait ends once the leading rows are right even
				// if the count is not; the counts are asserted separately.
				return rows().startsWith(start);
			}
		});
	}

	@Test
	public void countryAndProvinceTabsShowTheirHotAreas() {
		// The controller is kept so that the test can pause, stop and destroy the activity at its
		// end.
		ActivityController<HotMapActivity> controller = Robolectric.buildActivity(HotMapActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.hot_city_list);
		waitForRows("北京 98°C;上海 95°C;");
		// The country view lists 10 hot areas.
		assertEquals(10, list.getAdapter().getCount());
		MapView map = (MapView) activity.findViewById(R.id.main_map);
		// The map carries exactly one overlay, and it is a HotOverlay.
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof HotOverlay);

		// the first province tab is the first province of map.xml, 北京
		TextView tab = (TextView) activity.findViewById(R.id.custom_1);
		assertEquals("北京", tab.getText().toString());
		// A single ACTION_UP at (1,1) stands in for a tap; MotionEvent.obtain takes downTime,
		// eventTime, action, x, y and metaState.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		waitForRows("北京 98°C;");
		// The 北京 tab narrows the list to that city's single area.
		assertEquals(1, list.getAdapter().getCount());

		// 河北 has no hot areas: the rows stay, and tapping one does nothing
		activity.findViewById(R.id.custom_3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// The 河北 load is taken as finished once the latest dialog is no longer showing.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The list still holds 北京's row, so an empty result leaves the rows that were already
		// shown.
		assertEquals("北京 98°C;", rows());
		// No assertion follows; the click only has to complete without throwing.
		shadowOf(list).performItemClick(0);
		controller.pause().stop().destroy();
	}

	@Test
	public void aHotAreaListsItsNewsAndARowOpensTheArticle() {
		// The application is stored in MemCacheMgr under "context" before the activity is built.
		MemCacheMgr.setAttri("context", RuntimeEnvironment.getApplication());
		ActivityController<HotMapActivity> controller = Robolectric.buildActivity(HotMapActivity.class).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.hot_city_list);
		waitForRows("北京 98°C;");
		shadowOf(list).performItemClick(0);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		Intent area = shadowOf(activity).getNextStartedActivity();
		// A hot-area row opens the renrenso ui HotMapActivity, not the class of the same simple
		// name in this package.
		assertEquals(com.norteren.android.renrenso.ui.HotMapActivity.class.getName(), area.getComponent().getClassName());
		// The news screen is built from the captured Intent, so it gets the same extras.
		final com.norteren.android.renrenso.ui.HotMapActivity news = Robolectric.buildActivity(com.norteren.android.renrenso.ui.HotMapActivity.class, area).setup().get();
		final ListView rows = (ListView) news.findViewById(R.id.index_hot_listview);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait asks for at least 3 rows, enough for the checks below, rather than an
				// exact count.
				return rows.getAdapter().getCount() >= 3;
			}
		});
		assertEquals("北京", ((TextView) news.findViewById(R.id.city_name)).getText().toString());
		assertTrue(Screens.texts(rows).contains("马拉松赛事报名人数创新高"));
		// The article that opens is identified through the static field ContentActivity.nc, not
		// through an Intent extra.
		shadowOf(rows).performItemClick(1);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(news).peekNextStartedActivity() != null;
			}
		});
		assertEquals(com.norteren.android.renrenso.ui.ContentActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertEquals("马拉松赛事报名人数创新高", com.norteren.android.renrenso.ui.ContentActivity.nc.title);
		controller.pause().stop().destroy();
	}

	@Test
	public void provincesAreChosenDistinctAndReloadedOnResume() {
		// Item 2 of the settings list opens the dialog whose spinner_1 sets the custom_1
		// preference.
		SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
		shadowOf(settings.getListView()).performItemClick(2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinner_1)).setSelection(0);
		// Index 0 repeats a province that another tab already uses, so saving is refused with a
		// toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("设置失败，省份不能重复!", ShadowToast.getTextOfLatestToast());

		ActivityController<HotMapActivity> controller = Robolectric.buildActivity(HotMapActivity.class).setup();
		activity = controller.get();
		// The map screen is paused before the setting changes, so that its later resume is what
		// applies it.
		controller.pause();
		shadowOf(settings.getListView()).performItemClick(2);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// 广东 in place of 天津
		((Spinner) dialog.findViewById(R.id.spinner_1)).setSelection(18);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// Index 18 is stored under custom_1, and HotMapActivity.reset is set for the resume to act
		// on.
		assertEquals(18, PreferenceManager.getDefaultSharedPreferences(settings).getInt("custom_1", -1));
		assertTrue(HotMapActivity.reset);
		controller.resume();
		// The custom_1 preference shows up on the custom_2 tab, one id further along.
		assertEquals("广东", ((TextView) activity.findViewById(R.id.custom_2)).getText().toString());
		controller.pause().stop().destroy();
	}
}
