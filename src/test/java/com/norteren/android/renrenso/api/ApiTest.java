/*
 * Calls the older Api client end to end against StubServer and checks the parsed beans. Several
 * tests chain calls, feeding a url taken from one answer into the next request. The last test sets
 * http.proxyPort so that requests fail, checks the failure result, then starts the stub again.
 */
package com.norteren.android.renrenso.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norteren.android.renrenso.javabeans.Comments;
import com.norteren.android.renrenso.javabeans.GpList;
import com.norteren.android.renrenso.javabeans.GuanZhu;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.javabeans.SearchResult;
import com.norteren.android.renrenso.javabeans.TuiJianList;
import com.norteren.android.renrenso.javabeans.Version;
import com.norteren.android.renrenso.javabeans.WaitMsg;
import com.norteren.android.renrenso.net.HttpNetClient;
import com.norteren.jikenews.StubServer;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.Region;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.model.result.ApiResult;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * Runs before each test, so every Api call finds the stub started and HttpNetClient holding a
	 * context.
	 */
	@Before
	public void server() {
		StubServer.start();
		HttpNetClient.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void listsOfTheHomeAndHotChannels() {
		ResultModel latest = Api.getSyZxw(9, 10, 1).data;
		assertEquals(4, latest.records_count);
		assertEquals("央行公布最新货币政策报告", latest.news[0].getTitle());
		GuanZhu followed = Api.getSyGz(10, 1).data;
		assertEquals(10, followed.getNews().length);
		ResultModel guonei = (ResultModel) Api.getPindao(0, 10, 1).data;
		assertEquals("全国铁路春运购票启动", guonei.news[0].getTitle());
		GpList stocks = Api.getGpList(5, 1).data;
		assertEquals("中国石油", stocks.results[0].name);
		TuiJianList recommended = Api.getTjList(10, 1).data;
		assertEquals(3, recommended.results.length);
		ResultModel city = Api.getCityNews3("445300", 1, 10).data;
		assertEquals(2, city.news.length);
		WaitMsg tips = Api.getWaitMsg(2, 10).data;
		assertEquals(4, tips.getMaxId());
	}

	@Test
	public void searchArticleAndComments() throws Exception {
		SearchResult found = Api.getSearch(URLEncoder.encode("地铁", "UTF-8"), 10, 1, "xw").data;
		assertEquals(1, found.getRecords());
		// The article url comes from the search hit, so this also checks that hits lead to
		// fetchable content.
		NewsContent nc = Api.getNewsContent(found.result[0].getUrl()).data;
		assertEquals("城市地铁新线路开通运营", nc.title);
		assertTrue(Api.getCommentPublish(nc.pub_comment_url, "不错", 2).isSuccess());
		// The empty comment is refused. Only "不错" is stored, and it appears as field 2 of comment
		// row 0.
		assertFalse(Api.getCommentPublish(nc.pub_comment_url, "", 2).isSuccess());
		Comments comments = Api.getComment(nc.comments_url, 10, 1).data;
		assertEquals("不错", comments.comments[0][2]);
		ResultModel words = (ResultModel) Api.getSyRc(10, 1).data;
		// A hot word's url from getSyRc is reused as the key of a second search.
		SearchResult bySite = Api.getRcSearch(words.news[0].getUrl(), 10, 1).data;
		assertTrue(bySite.getRecords() > 0);
	}

	@Test
	public void weatherVersionTodayRegionsAndFeedback() {
		Weather weather = Api.getWeather("310000").data;
		assertEquals("上海", weather.city);
		Version version = Api.getVersion().data;
		assertEquals("0", version.getUpdate());
		ResultModel today = Api.getSyToday(5, 1).data;
		// each item's level of 1 to 5 (its stars) follows its score: 9.1 and 8.2 here
		assertEquals("5", today.news[0].getLevel());
		assertEquals("4", today.news[2].getLevel());
		// The detail is fetched through the first item's url. Its grade_url then takes a rating of
		// 5, and the reply's info echoes it.
		TodayContent tc = Api.getTodayContent(today.news[0].getUrl()).data;
		assertEquals("公元前221年，秦统一六国", tc.title);
		assertTrue(Api.getGrade(tc.grade_url, 5).info.contains("5"));
		Region[] regions = Api.getRegion().data;
		assertEquals("110000", regions[0].getChildren()[0].getCode());
		assertTrue(Api.getFk("13800000000", "好").isSuccess());
		// Feedback with an empty contact and blank text is refused.
		assertFalse(Api.getFk("", " ").isSuccess());
	}

	@Test
	public void noServerGivesAnUnsuccessfulResult() {
		// With the proxy property changed, the request fails and yields info "联网失败" instead of an
		// exception. The finally block calls StubServer.start() again, as the @Before does, for
		// the tests that follow.
		System.setProperty("http.proxyPort", "9");
		try {
			ApiResult<Weather> result = Api.getWeather("310000");
			assertFalse(result.isSuccess());
			assertEquals("联网失败", result.info);
		} finally {
			StubServer.start();
		}
	}
}
