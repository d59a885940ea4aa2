/*
 * Fetches the big-picture focus list, parses the JSON page into a NewsPageResult and wraps it in
 * an ApiResult. A raw response that parses is saved in the cache under the final request URL. If
 * the fetch or the parse throws, the same URL's cached text is parsed instead, and an error result
 * is returned only when that also fails. Subclasses supply onPostExec to receive the result.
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

public abstract class BigPicAsyncTast extends JikeAsyncTask<ApiResult<NewsPageResult>> {

	public BigPicAsyncTast(Context context) {
		super(context);
	}

	public BigPicAsyncTast(Context context, boolean show) {
		super(context, show);
	}

	@Override
	public final ApiResult<NewsPageResult> doInBackground() {
		// Yields host + "/focusNews?m=bigPic", and dealUrl then adds the device parameters.
		StringBuffer url = new StringBuffer(host);
		url.append("/focusNews?m=bigPic");
		String finalStr = dealUrl(url.toString());

		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<NewsPageResult> temp = null;
		try {
			String content = httpClient.asStringByGet(finalStr);
			NewsPageResult focusList = getByJson(content);
			// Runs only after getByJson succeeds, so only a response that parses is cached. The
			// key includes the device parameters, so a later lookup must build the same string.
			writeCache(finalStr, content);
			temp = ApiResult.getApiResult(focusList);
		} catch (Exception e) {
			// ^.^，没网络时候直接读缓存
			String content = readCache(finalStr);
			// Any exception from the primary path reaches this point, including a fresh response
			// that fails to parse, and the fallback uses the same finalStr key.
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
	 * Missing numeric fields become 0 through optInt/optLong. A response without a "result" array
	 * makes jar null, so jar.length() throws NullPointerException; doInBackground's catch
	 * (Exception) treats that like a network failure.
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

			// The images array is optional; without it n.images is left unassigned.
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
