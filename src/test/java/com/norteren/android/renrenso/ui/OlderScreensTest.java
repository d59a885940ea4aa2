/*
 * Builds the older screens and GosoService directly under Robolectric against StubServer, and
 * checks what they show and what they send. Screens that read their data from static fields get
 * those fields filled first, as article and todayItemIsShownAndRated do. Results of background
 * work are awaited by polling a view, the latest toast or a fresh read from the server.
 */
package com.norteren.android.renrenso.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norteren.android.renrenso.GosoService;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.android.renrenso.javabeans.Comments;
import com.norteren.android.renrenso.weibo.BrowserScreen;
import com.norteren.android.renrenso.weibo.OAuthActivity;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * Root URL that StubServer.start returns; every request url in this class is built on it.
	 */
	private String base;

	@Before
	public void server() {
		base = StubServer.start();
		MemCacheMgr.setAttri("context", RuntimeEnvironment.getApplication());
	}

	/**
	 * Fetches the article through Api and loads ContentActivity's statics: nc, a one-row list
	 * whose hidden_url is the article url, index 0, and newsTable holding nc at key 0.
	 */
	private ContentActivity article(String docId) {
		String url = base + "/news.do?m=content&docId=" + docId;
		NewsContent nc = Api.getNewsContent(url).data;
		// The url is stored on the bean as well, matching the row's hidden_url.
		nc.url = url;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("hidden_url", url);
		list.add(row);
		ContentActivity.nc = nc;
		ContentActivity.list = list;
		ContentActivity.index = 0;
		// newsTable is static, so it is cleared first; entries from an earlier test would
		// otherwise remain.
		ContentActivity.newsTable.clear();
		ContentActivity.newsTable.put(0, nc);
		return Robolectric.buildActivity(ContentActivity.class).setup().get();
	}

	private static void waitForToast(final String text) {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void articleShowsItsCommentsAndPublishesOne() {
		// A comment is published before the screen opens, so the comment list is expected to show
		// it. The one sent through the dialog makes two, and the newest comes first.
		Api.getCommentPublish(base + "/news.do?m=publish&docId=f007", "政策解读很清楚", 1);
		final ContentActivity activity = article("f007");
		assertEquals("央行公布最新货币政策报告", ((TextView) activity.findViewById(R.id.content_title)).getText().toString());
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(activity.findViewById(R.id.comment_list)).contains("政策解读很清楚");
			}
		});
		activity.sendComment(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_view)).setText("期待后续报道");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the server, not the screen, so the check holds whether or not the list is
				// redrawn.
				Comments comments = Api.getComment(ContentActivity.nc.comments_url, 10, 1).data;
				return comments.comments.length == 2 && "期待后续报道".equals(comments.comments[0][2]);
			}
		});
	}

	@Test
	public void thePictureOpensTheArticlesPictures() {
		ContentActivity activity = article("f003");
		View picture = activity.findViewById(R.id.content_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The click starts PictureActivity and leaves the article's single large picture url in
		// the static imgUrl.
		picture.performClick();
		assertEquals(PictureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new String[] { base + "/img/f003-large.png" }, PictureActivity.imgUrl);
	}

	@Test
	public void aboutClosesAndFeedbackPostsOnlyAText() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_back_btn).performClick();
		assertTrue(about.isFinishing());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		final EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
		// Sending with an empty field only toasts a prompt.
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// no task, so no waiting dialog
		assertNull(ShadowAlertDialog.getLatestDialog());
		content.setText("希望增加夜间模式");
		feedback.findViewById(R.id.feedback_send_btn).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The field is emptied once the post has gone through, so an empty field marks
				// completion.
				return content.getText().length() == 0;
			}
		});
	}

	@Test
	public void weiboBindingFromTheSettingsStoresTheAccount() {
		Jike.isWeibo = false;
		final SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
		// 新浪微博帐号, the last row
		shadowOf(settings.getListView()).performItemClick(9);
		// Binding starts a sign-in activity for result. The test builds the BrowserScreen from
		// that intent and the OAuthActivity the browser starts, then hands the browser's result
		// code back to settings.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(settings).peekNextStartedActivityForResult() != null;
			}
		});
		Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
		BrowserScreen browser = Robolectric.buildActivity(BrowserScreen.class, signIn).create().get();
		Robolectric.buildActivity(OAuthActivity.class, shadowOf(browser).getNextStartedActivity()).create();
		shadowOf(settings).receiveResult(signIn, shadowOf(browser).getResultCode(), null);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The binding is kept as the isWeibo preference.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("isWeibo", false));
		// Settled so the sina row's summary is redrawn from the new state.
		Screens.settle();
		assertEquals("您已绑定新浪微博", settings.findPreference("sina").getSummary());
	}

	@Test
	public void sharingToWeiboThroughTheStandInSaysSo() {
		// Jike is set up as bound, with an account, before the article opens.
		Jike.isWeibo = true;
		Jike.sinaAccount = "reader";
		Jike.sinaPassowrd = "secret";
		ContentActivity activity = article("f003");
		// the article shown is shared, whatever the static one holds
		ContentActivity.nc = null;
		// The toolbar button opens a confirming dialog; its positive button shares, and the result
		// arrives as a toast.
		activity.onClick(activity.findViewById(R.id.content_toolbar_tp));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("分享成功");
	}

	@Test
	public void todayItemIsShownAndRated() {
		String url = base + "/today_v3.do?m=content&id=t002";
		TodayContent tc = Api.getTodayContent(url).data;
		tc.url = url;
		// TodayContentActivity also reads its item from statics: tc, index 0 and newsTable at key
		// 0.
		TodayContentActivity.tc = tc;
		TodayContentActivity.index = 0;
		TodayContentActivity.newsTable.put(0, tc);
		TodayContentActivity activity = Robolectric.buildActivity(TodayContentActivity.class).setup().get();
		assertEquals("1903年，莱特兄弟首次试飞成功", ((TextView) activity.findViewById(R.id.content_title)).getText().toString());
		((RatingBar) activity.findViewById(R.id.ratingbar)).setProgress(4);
		activity.findViewById(R.id.sendBtn).performClick();
		waitForToast("评分成功");
	}

	@Test
	public void recommendationsAreListed() {
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.recommend_listview);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least the three recommendations the stub serves, then lays the list
				// out so its rows hold text.
				return list.getAdapter().getCount() >= 3;
			}
		});
		list.layout(0, 0, 480, 2000);
		assertTrue(Screens.texts(list).contains("历史上的今天"));
	}

	@Test
	public void theServiceStartsItsTick() {
		GosoService service = Robolectric.buildService(GosoService.class).create().get();
		// The broadcast starts the tick. After settling, the next alarm repeats every
		// GosoService.MAX_TIME_TICK.
		service.sendBroadcast(new Intent(GosoService.TIME_TICK_START));
		Screens.settle();
		AlarmManager am = (AlarmManager) service.getSystemService(android.content.Context.ALARM_SERVICE);
		assertEquals(GosoService.MAX_TIME_TICK, shadowOf(am).getNextScheduledAlarm().interval);
	}
}
