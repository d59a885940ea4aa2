/*
 * Fetches one page of the "today" list and converts the JSON reply into a TodayList wrapped in an
 * ApiResult. The constructors store the page number. doInBackground builds the query, passes it
 * through dealUrl, runs a GET and copies fields by key. Network and parse exceptions become error
 * results.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.TodayList;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TodayAsyncTast extends JikeAsyncTask<ApiResult<TodayList>>{
	
	private int pageNo;
	private final int PAGE_SIZE = 20;
	
	public TodayAsyncTast(Context context,int pageNo) {
		super(context);
		this.pageNo = pageNo;
	}
	
	public TodayAsyncTast(Context context,int pageNo, boolean showDialog) {
		super(context, showDialog);
		this.pageNo = pageNo;
	}

	@Override
	public final ApiResult<TodayList> doInBackground() {
		// With pageNo 3 the query becomes /today?m=list&pageNo=3&pageSize=20.
		String url = new StringBuffer(host).append("/today").append("?m=list&pageNo=")
		.append(pageNo).append("&pageSize=").append(PAGE_SIZE).toString();
		url = dealUrl(url);
		HttpNetClient client = new HttpNetClient(context);
		try {
			String res = client.asStringByGet(url);
			JSONObject jsonObject = new JSONObject(res);
			TodayList todayList = new TodayList();
			// nextPage is kept as a string, and an absent key yields an empty string.
			todayList.nextPage = jsonObject.optString("nextPage");
			todayList.recordCount = jsonObject.optInt("recordCount");
			todayList.pageNo = jsonObject.optInt("pageNo");
			todayList.pageSize = jsonObject.optInt("pageSize");
			
			JSONArray array = jsonObject.getJSONArray("result");
			int size = array.length();
			todayList.results = new TodayList.Result[size];
			for(int i=0; i<size; i++) {
				// Result is an inner class of TodayList, so each entry is created through the
				// owning list instance.
				todayList.results[i] = todayList.new Result();
				JSONObject jo = array.optJSONObject(i);
				todayList.results[i].docId = jo.optString("docId");
				todayList.results[i].title = jo.optString("title");
				// score stays a string and is not parsed as a number.
				todayList.results[i].score = jo.optString("score");
			}
			return ApiResult.getApiResult(todayList);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}
}
