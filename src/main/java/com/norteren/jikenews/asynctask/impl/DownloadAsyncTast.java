/*
 * Downloads the bytes at an absolute URL. The result is never null: a failed download gives a
 * "net error" result.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

public abstract class DownloadAsyncTast extends JikeAsyncTask<ApiResult<byte[]>> {

	private String url;

	public DownloadAsyncTast(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public final ApiResult<byte[]> doInBackground() {
		HttpNetClient client = new HttpNetClient(context);
		try {
			byte[] bytes = client.asBytesByGet(url);
			if (bytes != null) {
				return ApiResult.getApiResult(bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ApiResult.getErrResult("net error");
	}

}
