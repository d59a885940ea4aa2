/*
 * Fetches one page of city news for a city code and parses the JSON into a NewsPageResult wrapped
 * in an ApiResult. There is no cache: an IOException maps to a "net error" result and a
 * JSONException, also for an answer without "result", to a "json error" result. Subclasses receive
 * the result through onPostExec.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CityNewsAsyncTast extends JikeAsyncTask<ApiResult<NewsPageResult>> {

	private String cityCode;
	private int pageNo;
	/**
	 * Sent as pageSize on every request; it is never changed after construction.
	 */
	private int PAGE_SIZE = 20;

	public CityNewsAsyncTast(Context context, String cityCode, int pageNo) {
		super(context);
		this.cityCode = cityCode;
		this.pageNo = pageNo;
	}

	public CityNewsAsyncTast(Context context, String cityCode, int pageNo, boolean show) {
		super(context, show);
		this.cityCode = cityCode;
		this.pageNo = pageNo;
	}

	@Override
	public final ApiResult<NewsPageResult> doInBackground() {
		StringBuffer url = new StringBuffer(host);
		// cityCode is appended without URL-encoding. For example, cityCode "abc" with pageNo 2
		// gives "/cityNews?m=list&cityCode=abc&pageNo=2&pageSize=20" before dealUrl.
		url.append("/cityNews?m=list&cityCode=").append(cityCode).append("&pageNo=").append(pageNo).append("&pageSize=").append(PAGE_SIZE);
		String finalStr = dealUrl(url.toString());

		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<NewsPageResult> temp = null;
		try {
			String content = httpClient.asStringByGet(finalStr);
			JSONObject jsonObject = new JSONObject(content);
			NewsPageResult cityList = new NewsPageResult();
			cityList.maxId = jsonObject.optLong("maxId");
			cityList.recordCount = jsonObject.optInt("recordCount");
			cityList.pageNo = jsonObject.optInt("pageNo");
			cityList.pages = jsonObject.optInt("pages");
			cityList.pageSize = jsonObject.optInt("pageSize");
			// A missing "result" throws JSONException, which gives the "json error" result.
			JSONArray jar = jsonObject.getJSONArray("result");
			int len = jar.length();
			cityList.result = new News[len];
			for (int i = 0; i < len; i++) {
				News n = cityList.result[i] = new News();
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

				// Each news item's image list is optional; when it is absent, n.images stays
				// unassigned.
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
			temp = ApiResult.getApiResult(cityList);
		} catch (IOException e) {
			e.printStackTrace();
			temp = ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			temp = ApiResult.getErrResult("json error");
		}
		return temp;
	}

}
