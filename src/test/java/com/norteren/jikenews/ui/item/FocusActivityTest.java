/*
 * Drives FocusActivity under Robolectric against a stub server that is started before each test,
 * reading the news rows through the adapter that the list's HeaderViewListAdapter wraps. The
 * helpers rows, waitForRows and title read the list field, so they only work after start has set
 * it. The first test pages the 焦点 channel, switches tab and opens an article. The second checks
 * that a page arriving for a tab already left is not shown. The third checks how read titles are
 * coloured and that a failed load sends ACTION_NET_UNGELIVABLE.
 */
package com.norteren.jikenews.ui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.Screens;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.ui.ContentActivity;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {

	private FocusActivity activity;
	private ListView list;

	@Before
	public void server() {
		StubServer.start();
	}

	private void start() {
		activity = Robolectric.buildActivity(FocusActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.index_gr_list);
	}

	private int rows() {
		// Counts only the wrapped adapter's items, so the header and footer views added by
		// HeaderViewListAdapter are left out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private void waitForRows(final int n) {
		// The check passes only when the count equals n exactly, so a count that has gone past n
		// never ends the wait.
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private String title(int row) {
		// Each row is a map, and its title is read by key; the row index is into the wrapped
		// adapter, so row 0 is the first item, not the header.
		return (String) ((Map<String, Object>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(row)).get("title");
	}

	@Test
	public void channelsPageAndRowsOpenTheArticleMarkedRead() {
		start();
		// 20 rows is the first page; the later wait for 28 means page 2 added 8 rows.
		waitForRows(20);
		assertEquals("马拉松赛事报名人数创新高", title(0));
		// the footer button ("加载下20条") appends page 2
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitForRows(28);

		// onClick is called directly with the tab view instead of performing a click on it.
		activity.onClick(activity.findViewById(R.id.tv_guonei));
		waitForRows(3);
		assertEquals("全国铁路春运购票启动", title(0));
		assertTrue(activity.findViewById(R.id.tv_guonei).isSelected());
		// tapping the shown tab again keeps its list
		activity.onClick(activity.findViewById(R.id.tv_guonei));
		assertEquals(View.VISIBLE, list.getVisibility());

		// position 0 is the pull-to-refresh header
		shadowOf(list).performItemClick(1);
		// The click starts ContentActivity for the tapped row's document, with the docId and
		// channel as Intent extras.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("f025", started.getStringExtra("docId"));
		assertEquals(0, started.getIntExtra("channelId", -1));
		// Opening the article also records its docId as read in Jike.
		assertTrue(Jike.isReadDoc("f025"));
	}

	@Test
	public void aPageOfTheChannelLeftBehindIsDropped() throws InterruptedException {
		start();
		waitForRows(20);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		// page 2 of 焦点 arrives while the main thread is busy; the next tab's load then fails
		Thread.sleep(1000);
		// With JikeAsyncTask.host pointed at StubServer.DEAD the tv_guonei load fails, so any rows
		// seen after it can only come from the late 焦点 page.
		JikeAsyncTask.host = StubServer.DEAD;
		activity.onClick(activity.findViewById(R.id.tv_guonei));
		// Settled twice so that both the late page 2 result and the failed tab load are handled
		// before the count is read.
		Screens.settle();
		Screens.settle();
		// Zero rows means the late page 2 was not added to the list of the newly chosen tab.
		assertEquals(0, rows());
	}

	@Test
	public void readTitlesLookDifferentAndAnEmptyListReportsTheNetwork() {
		// f022 is marked read before start, so the first load already treats it as read.
		Jike.addDocId("f022");
		start();
		waitForRows(20);
		// Laying out the list 4000 pixels tall creates child views for the rows, which getChildAt
		// needs.
		list.layout(0, 0, 480, 4000);
		// Child 2 shows the 马拉松 article, which is the read one; child 3 is the next row, which is
		// unread.
		TextView read = (TextView) list.getChildAt(2).findViewById(R.id.title);
		TextView unread = (TextView) list.getChildAt(3).findViewById(R.id.title);
		assertEquals("马拉松赛事报名人数创新高", read.getText().toString());
		// Only the two colours are compared, so the test holds whatever colour the read style
		// uses.
		assertNotEquals(read.getCurrentTextColor(), unread.getCurrentTextColor());

		// With the server unreachable the tv_junshi load fails, and the wait ends once the
		// application has broadcast ACTION_NET_UNGELIVABLE.
		JikeAsyncTask.host = StubServer.DEAD;
		activity.onClick(activity.findViewById(R.id.tv_junshi));
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("ACTION_NET_UNGELIVABLE".equals(i.getAction())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
