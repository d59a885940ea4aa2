/*
 * Posts a feedback (the contact, which may be empty, and the content) to the news server. The
 * server answers {"state":1 or 0,"info":…}: state 1 gives a result holding info, any other state
 * an error result with info as its message. An IOException maps to "net error" and a
 * JSONException to "json error".
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackAsyncTast extends JikeAsyncTask<ApiResult<String>> {

	private String contact;
	private String content;

	public FeedbackAsyncTast(Context context, String contact, String content) {
		super(context);
		this.contact = contact;
		this.content = content;
	}

	@Override
	public final ApiResult<String> doInBackground() {
		String url = dealUrl(new StringBuffer(host).append("/feedback?m=add").toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("contact", contact);
		params.put("content", content);
		HttpNetClient client = new HttpNetClient(context);
		try {
			JSONObject jsonObject = new JSONObject(client.asStringByPost(url, params));
			String info = jsonObject.optString("info");
			if (jsonObject.optInt("state") == ApiResult.SUCCESS) {
				return ApiResult.getApiResult(info);
			}
			return ApiResult.getErrResult(info);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}

}
