/*
 * Fetches one page of a focus-news channel and parses the JSON page into a NewsPageResult wrapped
 * in an ApiResult. The raw response is cached under the request URL once it parses. On any
 * failure, the cached text for that same URL is parsed instead, and an error result is returned
 * only when that also fails. Subclasses supply onPostExec to receive the result.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FocusAsyncTast extends JikeAsyncTask<ApiResult<NewsPageResult>> {

	private int channel;
	/**
	 * channel is a position in this table, not the value sent. For example, channel 0 sends 255
	 * and channel 2 sends 11. An index outside 0..12 throws ArrayIndexOutOfBoundsException while
	 * the URL is built, before the try block.
	 */
	private final int[] channels = { 255, 1, 11, 3, 4, 6, 5, 0, 9, 2, 10, 8, 7 }; // 后台接受的频道数组
	private int pageNo;
	private int PAGE_SIZE = 20;

	public FocusAsyncTast(Context context, int channel, int pageNo) {
		super(context);
		this.channel = channel;
		this.pageNo = pageNo;
	}

	public FocusAsyncTast(Context context, int channel, int pageNo, boolean show) {
		super(context, show);
		this.channel = channel;
		this.pageNo = pageNo;
	}

	@Override
	public final ApiResult<NewsPageResult> doInBackground() {
		StringBuffer url = new StringBuffer(host);
		// For example, channel 1 with pageNo 3 gives
		// "/focusNews?m=list&channel=1&pageNo=3&pageSize=20" before dealUrl.
		url.append("/focusNews?m=list&channel=").append(channels[channel]).append("&pageNo=").append(pageNo).append("&pageSize=").append(PAGE_SIZE);
		String finalStr = dealUrl(url.toString());

		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<NewsPageResult> temp = null;
		try {
			String content = httpClient.asStringByGet(finalStr);
			NewsPageResult focusList = getByJson(content);			
			// The key includes channel and pageNo, so each page of each channel has its own cache
			// entry.
			writeCache(finalStr, content);
			temp = ApiResult.getApiResult(focusList);
		} catch (Exception e) {
			// ^.^，没网络时候直接读缓存
			String content = readCache(finalStr);
			// A page that was never cached, or whose cached text does not parse, falls through to
			// the error result.
			try {
				NewsPageResult focusList = getByJson(content);
				temp = ApiResult.getApiResult(focusList);
			} catch (Exception e2) {
				temp = ApiResult.getErrResult("网络错误，请检查网络连接");
			}
		}
		return temp;
	}

	/**
	 * Missing numeric fields become 0. A response without "result" throws NullPointerException at
	 * jar.length(), which doInBackground treats like a network failure and answers from the cache.
	 */
	private NewsPageResult getByJson(String content) throws JSONException {
		NewsPageResult focusList = new NewsPageResult();
		JSONObject jsonObject = new JSONObject(content);
		focusList.pageNo = jsonObject.optInt("pageNo");
		focusList.pageSize = jsonObject.optInt("pageSize");
		focusList.pages = jsonObject.optInt("pages");
		focusList.recordCount = jsonObject.optLong("recordCount");
		focusList.maxId = jsonObject.optLong("maxId");
		JSONArray jar = jsonObject.optJSONArray("result");
		int len = jar.length();
		focusList.result = new News[len];
		for (int i = 0; i < len; i++) {
			News n = focusList.result[i] = new News();
			JSONObject jo = jar.optJSONObject(i);
			n.id = jo.optString("id");
			n.docId = jo.optString("docId");
			n.title = jo.optString("title");
			n.content = jo.optString("content");
			n.summary = jo.optString("summery");
			n.author = jo.optString("author");
			n.site = jo.optString("site");
			n.jkUrl = jo.optString("jkUrl");
			n.url = jo.optString("url");
			n.publishTime = jo.optString("publishTime");

			// A missing "images" array leaves n.images unassigned rather than set to an empty
			// array.
			JSONArray ja = jo.optJSONArray("images");
			if (ja != null) {
				int imgLen = ja.length();
				n.images = new Image[imgLen];
				for (int j = 0; j < imgLen; j++) {
					JSONObject jso = ja.optJSONObject(j);
					n.images[j] = new Image();
					n.images[j].large = jso.optString("large");
					n.images[j].mini = jso.optString("mini");
					n.images[j].title = jso.optString("title");
					n.images[j].url = jso.optString("url");
				}
			}
		}
		return focusList;
	}

}
