/*
 * Runs each news task's doInBackground straight on the test thread against the stub server, so no
 * looper or dialog is involved and the returned ApiResult is checked as is. The focus helper wraps
 * FocusAsyncTast and fails with the result's own message when it is not a success. The first test
 * points JikeAsyncTask.host at a second server and then stops it, showing that a page fetched once
 * is served from cache when its host is gone, while a page never fetched fails with a network
 * error.
 */
package com.norteren.jikenews.asynctask.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTasksTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		StubServer.start();
	}

	private NewsPageResult focus(int channel, int page) {
		ApiResult<NewsPageResult> result = new FocusAsyncTast(context, channel, page) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground();
		// The result's message is the assertion message, so a failure shows why the call failed.
		assertTrue(result.getMessage(), result.isSuccess());
		return result.getResult();
	}

	@Test
	public void focusPagesByChannelAndFallsBackToItsCache() throws InterruptedException {
		NewsPageResult all = focus(0, 2);
		assertEquals(2, all.pageNo);
		assertEquals(2, all.pages);
		// Page 2 of 2 holds what page 1 left, so page 1 held 20: with 23 records, page 2 would
		// hold 3.
		assertEquals(all.recordCount - 20, all.result.length);
		// Host now names this second process; after it is stopped below, the same host and URL can
		// only be answered from the cache filled by the first fetch.
		StubServer gone = new StubServer();
		JikeAsyncTask.host = gone.base;
		NewsPageResult guonei = focus(1, 1);
		assertEquals(3, guonei.result.length);
		assertEquals("全国冬季供暖全面启动", guonei.result[2].title);
		assertEquals("/img/f001-mini.png", guonei.result[2].images[0].mini);

		gone.stop();
		// Same channel and page as before, now with nothing listening at host.
		assertEquals(3, focus(1, 1).result.length);
		// Channel 2, page 9 was never fetched, so there is no cache to fall back on.
		ApiResult<NewsPageResult> uncached = new FocusAsyncTast(context, 2, 9) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground();
		assertFalse(uncached.isSuccess());
		assertEquals("网络错误，请检查网络连接", uncached.getMessage());
	}

	@Test
	public void bigPicListsOnlyPicturedHeadlines() {
		NewsPageResult r = new BigPicAsyncTast(context) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground().getResult();
		assertTrue(r.result.length > 0);
		for (News n : r.result) {
			// Every headline in the big-picture list must carry a mini image.
			assertFalse(n.images[0].mini.isEmpty());
		}
	}

	@Test
	public void realtimeListsTheChosenHour() {
		// The third argument picks the hour: 9 yields four articles, each published at 09, and 7
		// yields two.
		NewsPageResult nine = new TimeAsyncTast(context, 0, 9, 1) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground().getResult();
		NewsPageResult seven = new TimeAsyncTast(context, 0, 7, 1) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground().getResult();
		assertEquals(4, nine.result.length);
		for (News n : nine.result) {
			assertTrue(n.publishTime, n.publishTime.contains(" 09:"));
		}
		assertEquals(2, seven.result.length);
		assertEquals(1028, nine.maxId);
	}

	@Test
	public void cityNewsAndSearchFilterTheirArticles() {
		// City code 445300 is the same code the weather test resolves to a named city.
		NewsPageResult city = new CityNewsAsyncTast(context, "445300", 1) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground().getResult();
		assertEquals(2, city.result.length);
		NewsPageResult found = new SearchAsyncTast(context, "地铁", 1) {
			protected void onPostExec(ApiResult<NewsPageResult> t) {
			}
		}.doInBackground().getResult();
		assertEquals(1, found.recordCount);
		assertEquals("城市地铁新线路开通运营", found.result[0].title);
	}

	@Test
	public void contentOfADocAndErrorForAnUnknownOne() {
		NewsContent nc = new ContentAsyncTast(context, 1, "f003") {
			protected void onPostExec(ApiResult<NewsContent> t) {
			}
		}.doInBackground().getResult();
		assertEquals("f003", nc.docId);
		assertEquals("国际能源会议在日内瓦开幕", nc.title);
		assertEquals("环球网", nc.site);
		assertTrue(nc.url.endsWith("/article/f003"));
		// An unknown doc id fails with "json error", not with the network-error message seen for a
		// missing server.
		ApiResult<NewsContent> missing = new ContentAsyncTast(context, 2, "nope") {
			protected void onPostExec(ApiResult<NewsContent> t) {
			}
		}.doInBackground();
		assertFalse(missing.isSuccess());
		assertEquals("json error", missing.getMessage());
	}
}
