/*
 * Walks through the app screen by screen and dumps each screen's visible texts. The walk starts at
 * the launcher activity and its first-use dialog, then takes the intent the splash starts into the
 * tab shell. From there it touches each tab indicator in turn.
 */
package com.norteren.jikenews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.norteren.android.renrenso.GosoActivity;
import com.norteren.android.renrenso.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app on Robolectric against the news server stand-in, from the
 * launcher through the disclaimer to each tab, and prints what each screen shows. It asserts
 * nothing, and the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Prints a heading, then every visible non-empty text under view joined by " | ", in tree
	 * order.
	 */
	private static void print(String screen, View view) {
		System.out.println("== " + screen + " ==");
		System.out.println(String.join(" | ", Screens.texts(view)));
	}

	@Test
	public void start() {
		// Starts the news server the app fetches from; the returned address is only printed.
		String server = StubServer.start();
		System.out.println("news server stand-in at " + server);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), GosoActivity.class);
		final GosoActivity splash = Robolectric.buildActivity(GosoActivity.class, launcher).setup().get();
		print("启动页 (splash)", splash.getWindow().getDecorView());
		// The first-use dialog is the newest dialog the splash showed; BUTTON_NEUTRAL is the agree
		// button.
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		print("免责声明 (first-use dialog)", dialog.getWindow().getDecorView());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Agreeing finishes the splash only after a background step, so the looper is pumped until
		// isFinishing turns true.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// The splash's started intent opens the tab shell, so the shell starts as it would after
		// agreeing.
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		int[] indicators = { R.id.iv_focus, R.id.iv_time, R.id.iv_hotarea, R.id.iv_city, R.id.iv_more };
		for (int i = 0; i < indicators.length; i++) {
			// Tabs switch on touch-down, so one ACTION_DOWN at (1,1) selects the tab without a
			// full click.
			tabs.findViewById(indicators[i]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// Two settle rounds give the new tab's background loads time to finish and post their
			// results before printing.
			Screens.settle();
			Screens.settle();
			Activity tab = tabs.getLocalActivityManager().getCurrentActivity();
			print("MainTabActivity, tab " + i + " (" + tab.getClass().getSimpleName() + ")", tabs.getWindow().getDecorView());
			List<Dialog> shown = ShadowAlertDialog.getShownDialogs();
			// The version check's dialog shows up while the first tab loads; the last shown dialog
			// is the newest, so that is the one printed.
			if (i == 0 && !shown.isEmpty()) {
				print("更新 (version check)", shown.get(shown.size() - 1).getWindow().getDecorView());
			}
		}
	}
}
