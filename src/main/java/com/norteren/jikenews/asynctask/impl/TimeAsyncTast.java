/*
 * Fetches one page of real-time news for a given hour and channel, and turns the JSON reply into a
 * NewsPageResult wrapped in an ApiResult. The constructors only store the hour, channel index and
 * page number. doInBackground builds the GET query from the inherited host, passes it through
 * dealUrl, fetches it with HttpNetClient and copies fields by key. An IOException or a
 * JSONException becomes an error result instead of propagating.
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

public abstract class TimeAsyncTast extends JikeAsyncTask<ApiResult<NewsPageResult>> {
	
	// maps the channel index to the server channel id
	private final int[] channels = {255,1,11,3,4,6,5,0,9,2,10,8,7};
	private int hour;
	private int channel;
	private int pageNo;
	private final int PAGE_SIZE = 20;
	
	public TimeAsyncTast(Context context, int channel, int hour, int pageNo) {
		super(context);
		this.hour = hour;
		this.channel = channel;
		this.pageNo = pageNo;
	}
	
	public TimeAsyncTast(Context context, int channel, int hour, int pageNo,boolean showDialog) {
		super(context, showDialog);
		this.hour = hour;
		this.channel = channel;
		this.pageNo = pageNo;
	}

	@Override
	public final ApiResult<NewsPageResult> doInBackground() {
		// channel must be 0 to 12 because it indexes the channels table. For example, channel 2
		// sends channel=11. Page size is fixed at 20, and maxId is always sent as 0.
		String url = new StringBuffer(host).append("/realtimeNews").append("?m=list&hour=")
		.append(hour).append("&channel=").append(channels[channel]).append("&pageNo=").append(pageNo)
		.append("&pageSize=").append(PAGE_SIZE).append("&maxId=").append(0).toString();
		url = dealUrl(url);
		HttpNetClient client = new HttpNetClient(context);
		try {
			String res = client.asStringByGet(url);
			JSONObject jsonObject = new JSONObject(res);
			NewsPageResult timeList = new NewsPageResult();
			// The opt getters return 0 for a missing key, so absent paging fields become zero
			// instead of raising JSONException.
			timeList.maxId = jsonObject.optLong("maxId");
			timeList.recordCount = jsonObject.optInt("recordCount");
			timeList.pageNo = jsonObject.optInt("pageNo");
			timeList.pages = jsonObject.optInt("pages");
			timeList.pageSize = jsonObject.optInt("pageSize");
			
			JSONArray array = jsonObject.getJSONArray("result");
			int size = array.length();
			// The result array is sized from the reply, so it holds exactly one News object per
			// JSON element.
			timeList.result = new News[size];
			for(int i=0; i<size; i++) {
				timeList.result[i] = new News();
				JSONObject jo = array.optJSONObject(i);
				timeList.result[i].id = jo.optString("id");
				timeList.result[i].docId = jo.optString("docId");
				timeList.result[i].title = jo.optString("title");
				timeList.result[i].content = jo.optString("content");
				// The summary field is filled from the key spelled "summery".
				timeList.result[i].summary = jo.optString("summery");
				timeList.result[i].author = jo.optString("author");
				timeList.result[i].site = jo.optString("site");
				timeList.result[i].jkUrl = jo.optString("jkUrl");
				timeList.result[i].url = jo.optString("url");
				timeList.result[i].publishTime = jo.optString("publishTime");
				//images
				JSONArray ja = jo.optJSONArray("images");
				// When "images" is absent, images keeps whatever value the new News object started
				// with.
				if(ja != null) {
					int l = ja.length();
					timeList.result[i].images = new Image[l];
					for(int j=0; j<l; j++) {
						JSONObject job = ja.optJSONObject(j);
						timeList.result[i].images[j] = new Image();
						timeList.result[i].images[j].large = job.optString("large");
						timeList.result[i].images[j].mini = job.optString("mini");
						timeList.result[i].images[j].title = job.optString("title");
						timeList.result[i].images[j].url = job.optString("url");
					}
					
				}
			}
			
			return ApiResult.getApiResult(timeList);
		} catch (IOException e) {
			e.printStackTrace();
			// Callers can tell the failure kind only by the message: "net error" for the fetch and
			// "json error" for parsing the top-level reply.
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}
	
}
