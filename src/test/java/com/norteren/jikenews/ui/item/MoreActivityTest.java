/*
 * Covers MoreActivity and the screens it leads to: the order of its menu rows, the favourites list
 * with opening and deleting, and the checks and sending of feedback. Favourites are written to
 * storage through Jike before their screen is built, and read back after a delete, so the stored
 * data is checked as well as the adapter. Only the feedback test starts the stub server.
 */
package com.norteren.jikenews.ui.item;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.ui.FavoritesActivity;
import com.norteren.android.renrenso.ui.SettingPreferenceActivity;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.ui.AboutActivity;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.FeedbackActivity;
import com.norteren.jikenews.ui.TodayActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void rowsOpenSettingsFavouritesFeedbackAndAbout() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.gd_list);
		// The array's order is the row order, so row i must start screens[i].
		Class<?>[] screens = { SettingPreferenceActivity.class, FavoritesActivity.class, FeedbackActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void favouritesOpenInTheirScreenAndCanBeDeleted() {
		// External storage is reported as mounted before the favourites are written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Jike.favorites is static, so it is cleared to keep entries left by earlier tests out of
		// the list.
		Jike.favorites.clear();
		Favorite news = new Favorite("f003");
		news.title = "国际能源会议在日内瓦开幕";
		news.url = "http://127.0.0.1:9/article/f003";
		Favorite today = new Favorite("t002");
		// t002 is typed TYPE_TODAY while f003 keeps the default type, which gives one row of each
		// kind.
		today.type = Favorite.TYPE_TODAY;
		today.title = "1903年，莱特兄弟首次试飞成功";
		Jike.favorites.put("f003", news);
		Jike.favorites.put("t002", today);
		Jike.writeFavorites(org.robolectric.RuntimeEnvironment.getApplication());

		FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.favorite_listview);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// The order of the two rows is not assumed; each opened Intent is told apart by its
			// target class.
			list.getAdapter().getView(i, null, list).performClick();
			Screens.settle();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (opened.getComponent().getClassName().equals(TodayActivity.class.getName())) {
				assertEquals("t002", opened.getStringExtra("docId"));
			} else {
				assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
				// A news favourite travels whole as a Parcelable extra, while a today favourite
				// travels only by its docId.
				assertEquals("国际能源会议在日内瓦开幕", ((Favorite) opened.getParcelableExtra("favorite")).title);
			}
		}
		// Row 0's delete button is reached through a fresh getView for that position.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_list_del_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// The adapter drops to one row once the dialog is confirmed.
		assertEquals(1, list.getAdapter().getCount());
		Jike.favorites.clear();
		// Clearing the map and reading it back shows that the delete was also written to storage.
		Jike.readFavorites(activity);
		assertEquals(1, Jike.favorites.size());
	}

	@Test
	public void feedbackChecksTheFieldsThenPostsAndClearsThem() {
		StubServer.start();
		final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		final EditText contact = (EditText) activity.findViewById(R.id.feedback_mobile);
		final EditText content = (EditText) activity.findViewById(R.id.feedback_content);
		// a long mistyped number is refused at once
		contact.setText("1380000000013800000000138000000001380000");
		// onClick is called directly, and each failed check leaves its own toast as the latest
		// one.
		activity.onClick(activity.findViewById(R.id.feedback_send_btn));
		assertEquals("请输入有效的邮箱或手机号码", ShadowToast.getTextOfLatestToast());
		contact.setText("13800000000");
		activity.onClick(activity.findViewById(R.id.feedback_send_btn));
		// Once the number is valid, the next check to fail is the empty content.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		content.setText("希望增加更多城市");
		activity.onClick(activity.findViewById(R.id.feedback_send_btn));
		// The wait is on the content field, and the contact field is checked after it; both being
		// empty marks the send as done.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getText().length() == 0;
			}
		});
		assertEquals("", contact.getText().toString());
		assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("感谢"));
	}
}
