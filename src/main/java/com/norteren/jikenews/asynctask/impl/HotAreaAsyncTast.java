/*
 * Posts an area value to the hot-area endpoint and parses the top-level JSON array into HotArea
 * objects wrapped in an ApiResult. An IOException maps to a "net error" result and a JSONException
 * to a "json error" result. This class has no constructor taking show, so it never shows a dialog.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.HotArea;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HotAreaAsyncTast extends JikeAsyncTask<ApiResult<HotArea[]>> {
	private String codeOrLatLng;
	/**
	 * Sent in the URL as pageSize=10.
	 */
	private int PAGE_SIZE = 10;

	public HotAreaAsyncTast(Context context, String codeOrLatLng) {
		super(context);
		this.codeOrLatLng = codeOrLatLng;
	}

	@Override
	public final ApiResult<HotArea[]> doInBackground() {
		StringBuffer url = new StringBuffer(host);
		url.append("/hotArea?m=hot&pageSize=").append(PAGE_SIZE);
		String finalStr = dealUrl(url.toString());
		// The area value is passed to asStringByPost in this map rather than appended to the URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("area", codeOrLatLng);
		HttpNetClient httpClient = new HttpNetClient(context);
		ApiResult<HotArea[]> temp = null;
		try {
			String content = httpClient.asStringByPost(finalStr, params);
			// The body must be a top-level array; an object body throws JSONException here and
			// gives the "json error" result.
			JSONArray jsonArray = new JSONArray(content);
			int len = jsonArray.length();
			HotArea[] hotAreas = new HotArea[len];
			for (int i = 0; i < len; i++) {
				HotArea h = hotAreas[i] = new HotArea();
				JSONObject jo = jsonArray.optJSONObject(i);
				h.b = jo.optInt("b");
				h.name = jo.optString("name");
				h.hot = jo.optInt("hot");
				h.l = jo.optInt("l");
				h.code = jo.optString("code");
				h.pcode = jo.optString("pcode");
				h.alilas = jo.optString("alilas");
			}
			temp = ApiResult.getApiResult(hotAreas);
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
