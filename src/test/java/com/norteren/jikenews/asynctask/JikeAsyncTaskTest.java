/*
 * Checks a JikeAsyncTask made with true: a dialog shows while it runs and is gone after
 * onPostExec. It also checks that dealUrl adds uidi and mvendor parameters, and that readCache
 * returns a value only for the exact URL it was written under, empty for any other.
 */
package com.norteren.jikenews.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JikeAsyncTaskTest {

	@Test
	public void showsWaitDialogUntilResultAndKeepsCache() throws InterruptedException {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> results = new ArrayList<String>();
		JikeAsyncTask<String> task = new JikeAsyncTask<String>(activity, true) {
			@Override
			protected String doInBackground() {
				String url = dealUrl(host + "/focusNews?m=bigPic");
				writeCache(url, "cached");
				return readCache(url) + "|" + readCache(url + "&other") + "|" + url;
			}

			@Override
			protected void onPostExec(String t) {
				results.add(t);
			}
		};
		task.execute();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Polls at most 100 times at 20 ms, about two seconds, idling the main looper each round
		// so onPostExec can run on it.
		for (int i = 0; i < 100 && results.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, results.size());
		// Traced: "cached" + "|" + "" + "|" + url gives "cached||" then the dealt URL, so the
		// cache read for the "&other" key comes back empty.
		assertTrue(results.get(0).startsWith("cached||" + JikeAsyncTask.host + "/focusNews?m=bigPic&uidi="));
		assertTrue(results.get(0).contains("&mvendor="));
		assertFalse(dialog.isShowing());
	}
}
