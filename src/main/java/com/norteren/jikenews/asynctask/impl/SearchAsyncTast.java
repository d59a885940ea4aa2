/*
 * Runs a keyword search for one page and parses the JSON into a NewsPageResult wrapped in an
 * ApiResult. An IOException maps to a "net error" result and a JSONException to a "json error"
 * result, with no cache fallback. Subclasses receive the result through onPostExec.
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
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchAsyncTast extends JikeAsyncTask<ApiResult<NewsPageResult>> {

	private String q;
	private final int PAGE_SIZE = 20;
	private int pageNo;

	public SearchAsyncTast(Context context, String q, int pageNo) {
		super(context);
		this.q = q;
		this.pageNo = pageNo;

	}

	public SearchAsyncTast(Context context, String q, int pageNo, boolean show) {
		super(context, show);
		this.q = q;
		this.pageNo = pageNo;
	}

	@Override
	public final ApiResult<NewsPageResult> doInBackground() {
		StringBuffer url = new StringBuffer(host);
		// Only q is URL-encoded, so spaces and '&' in the query cannot break the URL. For example,
		// q "a b" with pageNo 1 gives "/search?m=list&q=a+b&pageNo=1&pageSize=20".
		url.append("/search?m=list&q=").append(URLEncoder.encode(q)).append("&pageNo=").append(pageNo).append("&pageSize=").append(PAGE_SIZE);
		String finalStr = dealUrl(url.toString());

		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<NewsPageResult> temp = null;
		try {
			String content = httpClient.asStringByGet(finalStr);
			JSONObject jsonObject = new JSONObject(content);
			NewsPageResult searchList = new NewsPageResult();
			// Only recordCount, pageNo and pageSize are read; pages and maxId are not set here,
			// unlike the list tasks.
			searchList.recordCount = jsonObject.optInt("recordCount");
			searchList.pageNo = jsonObject.optInt("pageNo");
			searchList.pageSize = jsonObject.optInt("pageSize");
			// A missing "result" array throws JSONException, which gives the "json error" result.
			JSONArray jar = jsonObject.getJSONArray("result");
			int len = jar.length();
			searchList.result = new News[len];
			for (int i = 0; i < len; i++) {
				News n = searchList.result[i] = new News();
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

				// Images are optional per item; when they are absent, n.images stays unassigned.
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
			temp = ApiResult.getApiResult(searchList);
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
