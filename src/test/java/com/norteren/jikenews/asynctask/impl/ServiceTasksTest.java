/*
 * Runs the service tasks' doInBackground directly against the stub server started before each
 * test: the paged today list and its content, weather by city code, hot areas, the version check
 * and download, feedback, and image fetch. Every test reads the ApiResult as returned, without a
 * looper. The last test puts imgHost on a second server, fetches an image, stops that server and
 * fetches again, showing the bytes come from a file named by the URL-encoded full address.
 */
package com.norteren.jikenews.asynctask.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.norteren.jikenews.Jike;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.HotArea;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.jikenews.model.TodayList;
import com.norteren.jikenews.model.Version;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.model.result.ApiResult;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The stub server's address, used to build a download path it does not serve.
	 */
	private String base;

	@Before
	public void server() {
		base = StubServer.start();
	}

	@Test
	public void todayListPagesAndContent() {
		TodayList first = new TodayAsyncTast(context, 1) {
			protected void onPostExec(ApiResult<TodayList> t) {
			}
		}.doInBackground().getResult();
		TodayList last = new TodayAsyncTast(context, 2) {
			protected void onPostExec(ApiResult<TodayList> t) {
			}
		}.doInBackground().getResult();
		// Twenty rows on page 1, with nextPage naming page 2; page 2 holds the rest and its
		// nextPage is empty, marking the last page.
		assertEquals(20, first.results.length);
		assertEquals("2", first.nextPage);
		assertEquals(first.recordCount - 20, last.results.length);
		assertEquals("", last.nextPage);
		// Content is fetched by the docId of the list's second row and must match that row's title
		// and score.
		TodayContent tc = new TodayContentAsyncTast(context, first.results[1].docId) {
			protected void onPostExec(ApiResult<TodayContent> t) {
			}
		}.doInBackground().getResult();
		assertEquals(first.results[1].title, tc.title);
		assertEquals(first.results[1].score, tc.score);
		assertFalse(tc.content.isEmpty());
	}

	@Test
	public void weatherOfACityCode() {
		Weather w = new WeatherAsyncTast(context, "445300") {
			protected void onPostExec(ApiResult<Weather> t) {
			}
		}.doInBackground().getResult();
		assertEquals("云浮", w.city);
		assertEquals(5, w.weas.length);
		assertEquals("10~21℃", w.weas[0].tem);
		assertEquals("0-0", w.weas[0].weaCode);
		// a city the server has no weather for gives an error, not a crash
		ApiResult<Weather> none = new WeatherAsyncTast(context, "999999") {
			protected void onPostExec(ApiResult<Weather> t) {
			}
		}.doInBackground();
		// The failure surfaces as the ApiResult's message.
		assertEquals("json error", none.getMessage());
	}

	@Test
	public void hotAreasOfAProvinceAndOfABox() {
		HotArea[] guangdong = new HotAreaAsyncTast(context, "440000") {
			protected void onPostExec(ApiResult<HotArea[]> t) {
			}
		}.doInBackground().getResult();
		assertEquals(4, guangdong.length);
		assertEquals("广州", guangdong[0].alilas);
		// Coordinates come back as whole numbers, here the b value of the first area.
		assertEquals(23130000, guangdong[0].b);
		// Besides a province code, the argument may be a box given by two corners in l/b numbers;
		// "0" asks for the country-wide list.
		HotArea[] box = new HotAreaAsyncTast(context, "[{l:116000000,b:39000000},{l:118000000,b:40000000}]") {
			protected void onPostExec(ApiResult<HotArea[]> t) {
			}
		}.doInBackground().getResult();
		assertEquals(2, box.length);
		HotArea[] country = new HotAreaAsyncTast(context, "0") {
			protected void onPostExec(ApiResult<HotArea[]> t) {
			}
		}.doInBackground().getResult();
		assertEquals(10, country.length);
		assertEquals("北京市", country[0].name);
	}

	@Test
	public void versionCheckAndDownload() {
		Version version = new UpgradeAsyncTast(context) {
			protected void onPostExec(ApiResult<Version> t) {
			}
		}.doInBackground().getResult();
		assertEquals(0, version.isForce);
		assertFalse(version.intro.isEmpty());
		// The download URL is the one the version check returned, with the device id added as
		// uidi.
		ApiResult<byte[]> apk = new DownloadAsyncTast(context, version.http + "?uidi=" + Jike.getDeviceId()) {
			protected void onPostExec(ApiResult<byte[]> t) {
			}
		}.doInBackground();
		assertTrue(new String(apk.getResult()).contains("1.1"));
		// A path the server does not serve gives an unsuccessful result, not an exception.
		ApiResult<byte[]> failed = new DownloadAsyncTast(context, base + "/download/none.apk") {
			protected void onPostExec(ApiResult<byte[]> t) {
			}
		}.doInBackground();
		assertFalse(failed.isSuccess());
	}

	@Test
	public void feedbackIsAcceptedOrRefusedByTheServer() {
		// An empty phone number is accepted; blank content is refused with the server's message.
		ApiResult<String> ok = new FeedbackAsyncTast(context, "", "很好用") {
			protected void onPostExec(ApiResult<String> t) {
			}
		}.doInBackground();
		assertTrue(ok.isSuccess());
		assertTrue(ok.getResult().startsWith("感谢"));
		ApiResult<String> blank = new FeedbackAsyncTast(context, "13800000000", "  ") {
			protected void onPostExec(ApiResult<String> t) {
			}
		}.doInBackground();
		assertFalse(blank.isSuccess());
		assertEquals("反馈内容不能为空", blank.getMessage());
	}

	@Test
	public void imageIsFetchedUnderImgHostThenServedFromCache() throws InterruptedException {
		StubServer gone = new StubServer();
		// The image URL is built from imgHost, so the cached file name below includes this
		// server's address.
		JikeAsyncTask.imgHost = gone.base;
		ImageAsyncTast task = new ImageAsyncTast(context, "/img/cache-mini.png") {
			protected void onPostExec(ApiResult<byte[]> t) {
			}
		};
		byte[] bytes = task.doInBackground().getResult();
		// Decoding proves the bytes are a real image, 120 px wide.
		assertEquals(120, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
		assertTrue(Jike.savedFileNames.contains(URLEncoder.encode(gone.base + "/img/cache-mini.png")));

		gone.stop();
		// The server is gone, so the same task can only return the cached copy, matched by its
		// length.
		assertEquals(bytes.length, task.doInBackground().getResult().length);
	}
}
