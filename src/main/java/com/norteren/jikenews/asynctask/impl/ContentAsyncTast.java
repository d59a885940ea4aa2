/*
 * Fetches the full content of one document from the endpoint chosen by channelId and maps the JSON
 * fields into a NewsContent wrapped in an ApiResult. An IOException maps to a "net error" result
 * and a JSONException to a "json error" result, with no cache fallback.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContentAsyncTast extends JikeAsyncTask<ApiResult<NewsContent>> {

	private String docId;
	private int channelId;
	/**
	 * Indexed by channelId, so only 0, 1 and 2 are valid. Any other value throws
	 * ArrayIndexOutOfBoundsException while the URL is built, outside the try. For example,
	 * channelId 1 and docId "d7" give "/realtimeNews?m=content&docId=d7".
	 */
	private final String[] channCons = { "/focusNews?m=content&docId=", "/realtimeNews?m=content&docId=", "/cityNews?m=content&docId=" };
	public ContentAsyncTast(Context context, int channelId, String docId) {
		super(context);
		this.channelId = channelId;
		this.docId = docId;
	}

	public ContentAsyncTast(Context context, int channelId, String docId, boolean show) {
		super(context, show);
		this.channelId = channelId;
		this.docId = docId;
	}

	@Override
	public final ApiResult<NewsContent> doInBackground() {
		StringBuffer url = new StringBuffer(host);
		url.append(channCons[channelId]).append(docId);
		String finalStr = dealUrl(url.toString());

		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<NewsContent> temp = null;
		try {
			String content = httpClient.asStringByGet(finalStr);
			JSONObject jsonObject = new JSONObject(content);
			NewsContent newsContent = new NewsContent();
			// The docId comes from the request, not from the response body.
			newsContent.docId = docId;
			newsContent.content = jsonObject.optString("content");
			newsContent.title = jsonObject.optString("title");
			newsContent.url = jsonObject.optString("url");
			newsContent.publishTime = jsonObject.optString("publishTime");
			newsContent.site = jsonObject.optString("site");
			temp = ApiResult.getApiResult(newsContent);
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
