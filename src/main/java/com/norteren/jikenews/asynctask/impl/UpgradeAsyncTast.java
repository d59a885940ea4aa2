/*
 * Asks the news server whether a newer version than JikeConstant.VERSION exists and parses the
 * answer into a Version wrapped in an ApiResult. An IOException maps to a "net error" result and a
 * JSONException to a "json error" result.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.Version;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpgradeAsyncTast extends JikeAsyncTask<ApiResult<Version>> {

	public UpgradeAsyncTast(Context context) {
		super(context);
	}

	@Override
	public final ApiResult<Version> doInBackground() {
		String url = new StringBuffer(host).append("/version?m=check&version=")
		.append(JikeConstant.VERSION).toString();
		url = dealUrl(url);
		HttpNetClient client = new HttpNetClient(context);
		try {
			JSONObject jsonObject = new JSONObject(client.asStringByGet(url));
			Version version = new Version();
			version.http = jsonObject.optString("http");
			version.isForce = jsonObject.optInt("isForce", -1);
			version.intro = jsonObject.optString("intro");
			return ApiResult.getApiResult(version);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}

}
