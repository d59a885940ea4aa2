/*
 * Drives the app's main flows end to end under Robolectric against a local news server, started
 * before each test. The flows are the first-use disclaimer, tab switching, the quit prompt,
 * search, the update download and the home-screen widget. Tab shells are opened through open() so
 * that close() can take each one down through its lifecycle. Waits go through Screens, which pumps
 * the main looper while background tasks run.
 */
package com.norteren.jikenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.GosoActivity;
import com.norteren.android.renrenso.GosoWidget;
import com.norteren.android.renrenso.R;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.SearchResultActivity;
import com.norteren.jikenews.ui.TodayActivity;
import com.norteren.jikenews.ui.item.FocusActivity;
import com.norteren.jikenews.ui.item.RealtimeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
public class MainTabActivityTest {

	/**
	 * Every shell opened by open(), kept so that close() can pause, stop and destroy each one.
	 */
	private final List<ActivityController<MainTabActivity>> started = new ArrayList<ActivityController<MainTabActivity>>();

	@Before
	public void server() {
		StubServer.start();
	}

	/** The tab channels are shared singletons, so each shell is closed as the user would. */
	@After
	public void close() {
		for (ActivityController<MainTabActivity> c : started) {
			// Lifecycle order matters: destroy reaches the shell's tab activities, which are then
			// torn down too.
			c.pause().stop().destroy();
		}
	}

	private MainTabActivity open(Intent intent) {
		// setup() runs create, start and resume, so the first tab is already showing when this
		// returns.
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		started.add(c);
		return c.get();
	}

	private static void touch(View view) {
		// The tab indicators react to touch-down, so a single ACTION_DOWN is enough to switch.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String title(MainTabActivity tabs) {
		// R.id.text is the header label, which the shell sets to the current tab's name.
		return ((TextView) tabs.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void firstStartShowsTheDisclaimerAndAgreeingOpensTheTabs() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), GosoActivity.class);
		final GosoActivity splash = Robolectric.buildActivity(GosoActivity.class, launcher).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// 同意
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// The preference defaults to true, so reading false proves agreeing stored the flag.
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("first_use_key", true));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		final MainTabActivity tabs = open(next);
		assertEquals("焦点", title(tabs));
		final FocusActivity focus = (FocusActivity) tabs.getLocalActivityManager().getCurrentActivity();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 20 rows can only appear once the focus list has been filled from the
				// server.
				return ((ListView) focus.findViewById(R.id.index_gr_list)).getCount() > 20;
			}
		});
	}

	@Test
	public void tabsSetTheHeaderAndTheHistoryButtonOpensToday() {
		// A null intent opens the shell directly, without going through the splash.
		MainTabActivity tabs = open(null);
		touch(tabs.findViewById(R.id.iv_time));
		assertEquals("实时", title(tabs));
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof RealtimeActivity);
		tabs.findViewById(R.id.btn_today).performClick();
		// The today button does not switch tabs; it starts TodayActivity as a separate activity.
		assertEquals(TodayActivity.class.getName(), shadowOf((android.app.Activity) tabs).getNextStartedActivity().getComponent().getClassName());
		touch(tabs.findViewById(R.id.iv_city));
		assertEquals("城市", title(tabs));
		// The city tab shows the title dropdown, title_xiala.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.title_xiala).getVisibility());
		touch(tabs.findViewById(R.id.iv_more));
		assertEquals("更多", title(tabs));
	}

	@Test
	public void backAsksBeforeQuittingAndQuittingSavesTheReadMarksAndFavourites() {
		final MainTabActivity tabs = open(null);
		// the version check's offer comes first
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		});
		Jike.addDocId("f022");
		Jike.favorites.put("f020", new Favorite("f020"));
		// Favourites are written here, so the later read shows they persist.
		Jike.writeFavorites(tabs);

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getTitle().toString());
		// The negative button cancels, so after settling the shell must still be running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertFalse(tabs.isFinishing());

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Quitting calls System.exit, which withoutExit turns into a caught exception so the test
		// keeps running.
		Screens.withoutExit(new Runnable() {
			public void run() {
				quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Screens.settle();
			}
		});
		assertTrue(tabs.isFinishing());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tabs);
		List<String> read = new ArrayList<String>();
		// The read marks are stored as a count under readDocIds_size plus one entry per index.
		for (int i = 0; i < sp.getInt("readDocIds_size", 0); i++) {
			read.add(sp.getString("readDocIds" + i, null));
		}
		assertTrue(read.contains("f022"));
		Jike.favorites.clear();
		Jike.readFavorites(tabs);
		assertTrue(Jike.favorites.containsKey("f020"));
	}

	@Test
	public void searchAsksForAKeywordAndListsTheMatches() {
		MainTabActivity tabs = open(null);
		// Search is triggered through onClick with the search button.
		tabs.onClick(tabs.findViewById(R.id.iv_search));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming with an empty keyword must only toast, with no search started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

		tabs.onClick(tabs.findViewById(R.id.iv_search));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_dialog_text)).setText("城市");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		Intent search = shadowOf((android.app.Activity) tabs).getNextStartedActivity();
		// The keyword reaches the results screen as the "q" extra.
		assertEquals("城市", search.getStringExtra("q"));
		final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.search_result_listview);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Results arrive from the server in the background, so the test waits until the
				// adapter holds at least 3 rows.
				return list.getAdapter().getCount() >= 3;
			}
		});
		assertEquals("共搜索到3条结果", ((TextView) results.findViewById(R.id.search_result_top)).getText().toString());
		// Tapping a row opens that article, so the intent must name ContentActivity and carry a
		// docId.
		shadowOf(list).performItemClick(0);
		Intent article = shadowOf(results).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
		assertNotNull(article.getStringExtra("docId"));
	}

	@Test
	public void anOfferedUpdateIsDownloadedAndInstalledAndAFailureToasts() throws InterruptedException {
		MainTabActivity tabs = open(null);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		});
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The offer's title carries the version and notes the server returned.
		assertEquals("新版本1.1：阅读更流畅，新增城市天气", shadowOf(offer).getTitle().toString());
		// Accepting starts the download in the background; it ends by starting an ACTION_VIEW
		// install intent.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final MainTabActivity t = tabs;
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the getNextStartedActivity call below still
				// finds it.
				Intent i = shadowOf((android.app.Activity) t).peekNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			}
		});
		Intent install = shadowOf((android.app.Activity) tabs).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file by its fixed name.
		assertTrue(new File(install.getData().getPath()).getName().equals("jikenews_update.apk"));

		// Clears the dialog record so that the latest dialog is the new shell's offer and not the
		// old one.
		ShadowAlertDialog.reset();
		StubServer gone = new StubServer();
		// host is static, so every later task talks to this second server.
		JikeAsyncTask.host = gone.base;
		tabs = open(null);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() != null;
			}
		});
		// The server is stopped after it sent the offer but before the download, so accepting the
		// offer must fail and toast.
		gone.stop();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void theWidgetShowsAHeadlineAndATapOpensIt() {
		// Marks the first use as done, so no disclaimer gets in the way of the widget.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first_use_key", false).commit();
		AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), GosoWidget.class);
		// Binds widget id 7 to GosoWidget so that updates have an instance to draw.
		shadowOf(awm).addBoundWidget(7, info);
		GosoWidget widget = new GosoWidget();
		Intent tick = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The first tick starts the fetch; after settling, the second tick draws from the fetched
		// list.
		widget.onReceive(RuntimeEnvironment.getApplication(), tick);
		Screens.settle();
		widget.onReceive(RuntimeEnvironment.getApplication(), tick);
		// the first tick after the fetch shows the list's second headline
		View view = shadowOf(awm).getViewFor(7);
		assertEquals("国际防务展览会闭幕", ((TextView) view.findViewById(R.id.news_title)).getText().toString());
		widget.onReceive(RuntimeEnvironment.getApplication(), new Intent(GosoWidget.ACTION_TO_CONTENT));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
		// The tap opens the headline shown on the widget, marked with the widget extra.
		assertEquals("f020", open.getStringExtra("docId"));
		assertTrue(open.getBooleanExtra("widget", false));
	}
}
