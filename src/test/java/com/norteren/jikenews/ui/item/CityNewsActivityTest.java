/*
 * Drives CityNewsActivity and the city settings dialog against the stub server. The first test
 * checks the city labels, the news of the first and second city, the weather-change broadcast on a
 * city click, the item click's extras, and that setting reset and resuming reloads from page 1.
 * The second test checks that the dialog refuses a province equal to another slot's, stores
 * distinct choices, sets CityNewsActivity.reset, and shows the stored choices when reopened after
 * a cancel.
 */
package com.norteren.jikenews.ui.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.ui.SettingPreferenceActivity;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;

import java.util.List;
import java.util.concurrent.Callable;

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
public class CityNewsActivityTest {

	@Before
	public void server() {
		StubServer.start();
	}

	@Test
	public void listsTheNewsOfEachChosenCity() {
		ActivityController<CityNewsActivity> controller = Robolectric.buildActivity(CityNewsActivity.class).setup();
		final CityNewsActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.index_gr_list);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rowTitles joins the list's row titles with semicolons; non-empty means the first
				// load finished.
				return Screens.rowTitles(list).length() > 0;
			}
		});
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city0)).getText().toString());
		assertEquals("宿迁", ((TextView) activity.findViewById(R.id.tv_city3)).getText().toString());
		assertEquals("马拉松赛事报名人数创新高;全国冬季供暖全面启动;", Screens.rowTitles(list));

		// Clicking the second city label loads its news and broadcasts a weather change naming
		// that city's index.
		activity.onClick(activity.findViewById(R.id.tv_city1));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rowTitles(list).startsWith("沪深两市");
			}
		});
		assertEquals("沪深两市成交额连续三日放大;志愿者为环卫工人送上热早餐;", Screens.rowTitles(list));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the one from this click.
		Intent change = sent.get(sent.size() - 1);
		assertEquals("ACTION_CHANGE_WEATHER", change.getAction());
		assertEquals(1, change.getIntExtra("index", -1));

		// Row 1 of the second city's list is doc f008 in channel 2.
		shadowOf(list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("f008", started.getStringExtra("docId"));
		assertEquals(2, started.getIntExtra("channelId", -1));

		// after the footer asked for page 2, a change of the cities reloads from page 1
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		Screens.settle();
		// The static reset flag asks the activity to reload on its next resume.
		CityNewsActivity.reset = true;
		controller.pause().resume();
		Screens.settle();
		Screens.settle();
		// The list holds only page 1 of the second city again, so the page 2 rows were dropped and
		// the chosen city was kept.
		assertEquals("沪深两市成交额连续三日放大;志愿者为环卫工人送上热早餐;", Screens.rowTitles(list));
	}

	@Test
	public void citySettingsRefuseEqualPairsAndStoreDistinctOnes() {
		// Item 1 of the settings list opens the city dialog with a province and a city spinner per
		// slot.
		SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
		shadowOf(settings.getListView()).performItemClick(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Spinner p1 = (Spinner) dialog.findViewById(R.id.province_1);
		Spinner c1 = (Spinner) dialog.findViewById(R.id.city_1);
		// slot 1 set to Beijing, the same as slot 0
		p1.setSelection(0);
		// Settled after the province change so the city spinner is filled for the new province.
		Screens.settle();
		c1.setSelection(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// The refused save stores nothing: province_1 is still absent.
		assertEquals("设置失败，省份不能重复!", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("province_1", -1));

		// Cleared so the assert below shows that a successful save sets it.
		CityNewsActivity.reset = false;
		shadowOf(settings.getListView()).performItemClick(1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.province_1)).setSelection(1);
		Screens.settle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("province_1", -1));
		// Every slot is stored on save, including province_2, which this dialog did not change.
		assertEquals(18, PreferenceManager.getDefaultSharedPreferences(settings).getInt("province_2", -1));
		assertEquals(true, CityNewsActivity.reset);

		// closed with the back key, the dialog shows the stored cities when opened again
		shadowOf(settings.getListView()).performItemClick(1);
		Screens.settle();
		// Cancel stands for the back key.
		ShadowAlertDialog.getLatestDialog().cancel();
		shadowOf(settings.getListView()).performItemClick(1);
		Screens.settle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Reopened, the spinner of the fourth slot shows its stored city.
		assertEquals(12, ((Spinner) dialog.findViewById(R.id.city_3)).getSelectedItemPosition());
	}
}
