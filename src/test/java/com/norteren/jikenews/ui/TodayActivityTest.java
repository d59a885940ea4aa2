/*
 * Walks TodayActivity through the stub server's two-page list: before start only the hidden footer
 * row exists, after resume page 1 fills 20 rows plus footer, and a click on the footer loads page
 * 2. An item click shows the detail panel with title, score and content, and the favourite button
 * stores the item with its type and score.
 */
package com.norteren.jikenews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.model.Favorite;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TodayActivityTest {

	@Test
	public void listsPagesOpensAnItemAndKeepsItAsFavourite() {
		StubServer.start();
		// Only created, so the list can be checked before start and resume trigger the first load.
		ActivityController<TodayActivity> controller = Robolectric.buildActivity(TodayActivity.class).create();
		final TodayActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.today_list);
		// no next page is offered before the first page names one
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
		controller.start().resume().visible();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 20 rows of page 1 plus the footer row.
				return list.getCount() == 21;
			}
		});
		// the footer asks for page 2, the last one
		list.getAdapter().getView(20, null, list).performClick();
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Page 2 adds two rows: indices 0 to 19 are page 1, 20 and 21 page 2, and 22 is
				// the footer.
				return list.getCount() == 23;
			}
		});
		// List items are the title and score joined as one string.
		assertEquals("1953年，人类首次登顶珠峰  8.6分", list.getAdapter().getItem(21));

		// Row 1 is doc t002, whose content is fetched and shown in the detail panel.
		shadowOf(list).performItemClick(1);
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.today_detail).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1903年，莱特兄弟首次试飞成功", ((TextView) activity.findViewById(R.id.today_title)).getText().toString());
		assertEquals("评分:9.5", ((TextView) activity.findViewById(R.id.today_score)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.today_content)).getText().length() > 0);

		activity.onClick(activity.findViewById(R.id.today_fav));
		Jike.favorites.clear();
		Jike.readFavorites(activity);
		// Read back from storage, the favourite keeps its today type and score as a string.
		assertEquals(Favorite.TYPE_TODAY, Jike.favorites.get("t002").type);
		assertEquals("9.5", Jike.favorites.get("t002").score);
	}
}
