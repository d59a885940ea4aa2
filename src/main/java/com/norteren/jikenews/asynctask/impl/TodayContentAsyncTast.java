/*
 * Fetches the full content of one "today" item by its docId and returns it as a TodayContent in an
 * ApiResult. The constructors store the id. doInBackground builds the query, passes it through
 * dealUrl and runs a GET. An IOException or a JSONException becomes an error result.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class  TodayContentAsyncTast extends JikeAsyncTask<ApiResult<TodayContent>> {

	private String docId;
	
	public TodayContentAsyncTast(Context context,String docId) {
		super(context);
		this.docId = docId;
	}
	
	public TodayContentAsyncTast(Context context,String docId, boolean showDialog) {
		super(context,showDialog);
		this.docId = docId;
	}

	@Override
	public final ApiResult<TodayContent> doInBackground() {
		// docId is appended exactly as given, with no URL encoding.
		String url = new StringBuffer(host).append("/today").append("?m=content&id=")
		.append(docId).toString();
		url = dealUrl(url);
		HttpNetClient client = new HttpNetClient(context);
		try {
			String res = client.asStringByGet(url);
			JSONObject jsonObject = new JSONObject(res);
			TodayContent tc = new TodayContent();
			// docId comes from the request rather than the reply, so the result always carries the
			// id that was asked for.
			tc.docId= docId;
			tc.title = jsonObject.optString("title");
			tc.content = jsonObject.optString("content");
			tc.score= jsonObject.optString("score");
			return ApiResult.getApiResult(tc);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}

}
