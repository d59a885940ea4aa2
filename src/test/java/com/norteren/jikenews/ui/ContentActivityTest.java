/*
 * Drives ContentActivity against the stub server: open() starts it for a doc id and waits until
 * the title has text, meaning the content task has finished. Tests check the shown article and the
 * original-page button, that the button starts nothing while the article has not loaded, that the
 * favourite toggle is written and read back, and that font and background choices are stored in
 * default shared preferences and applied on the next open.
 */
package com.norteren.jikenews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.asynctask.JikeAsyncTask;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	@Before
	public void server() {
		StubServer.start();
		// External storage is reported mounted before each test, for any code that checks the
		// storage state before writing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The site extra is what the time-and-site line ends with; channelId is fixed at 0.
	 */
	private ContentActivity open(String docId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("docId", docId);
		intent.putExtra("channelId", 0);
		intent.putExtra("site", "来源:环球网");
		final ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.content_title).length() > 0;
			}
		});
		return activity;
	}

	private static String text(ContentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheArticleAndOpensItsOriginalPage() {
		ContentActivity activity = open("f003");
		assertEquals("国际能源会议在日内瓦开幕", text(activity, R.id.content_title));
		assertEquals("多国代表就清洁能源合作展开讨论，会议为期三天。", text(activity, R.id.content_text));
		assertTrue(text(activity, R.id.time_site).endsWith("来源:环球网"));
		// The original-page button starts WebViewActivity with the article's URL from the loaded
		// content.
		activity.onClick(activity.findViewById(R.id.yuanwangye));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/article/f003"));
	}

	@Test
	public void originalPageWaitsForTheArticle() {
		// Nothing listens at DEAD, so the article never loads and the button has no URL to open.
		JikeAsyncTask.host = StubServer.DEAD;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("docId", "f003");
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		Screens.settle();
		activity.onClick(activity.findViewById(R.id.yuanwangye));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void favouriteToggleSurvivesWriteAndRead() {
		ContentActivity activity = open("f005");
		activity.onClick(activity.findViewById(R.id.content_toolbar_sc));
		// Clearing the in-memory map and reading it back proves the toggle was written out, not
		// just held in memory.
		Jike.favorites.clear();
		Jike.readFavorites(activity);
		assertEquals("年度电影票房突破新高", Jike.favorites.get("f005").title);

		// A second open of the same doc with a second click removes the favourite again.
		activity = open("f005");
		activity.onClick(activity.findViewById(R.id.content_toolbar_sc));
		Jike.favorites.clear();
		Jike.readFavorites(activity);
		assertFalse(Jike.favorites.containsKey("f005"));
	}

	@Test
	public void fontAndBackgroundChoicesAreStoredAndApplied() {
		ContentActivity activity = open("f003");
		activity.onClick(activity.findViewById(R.id.content_toolbar_font_big));
		activity.onClick(activity.findViewById(R.id.content_toolbar_bg1));
		// The big-font button stores "22" and the first background button stores "1", both as
		// strings.
		assertEquals("22", PreferenceManager.getDefaultSharedPreferences(activity).getString("font_size", ""));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("reader_bg", ""));

		activity = open("f003");
		TextView content = (TextView) activity.findViewById(R.id.content_text);
		// Reopened, the content text is 22 sp, converted to pixels through scaledDensity; with a
		// scaledDensity of 1.5 that is 33 px.
		assertEquals(22f * activity.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.01);
		assertEquals(0xff000000, ((ColorDrawable) activity.findViewById(R.id.content_global).getBackground()).getColor());
	}
}
