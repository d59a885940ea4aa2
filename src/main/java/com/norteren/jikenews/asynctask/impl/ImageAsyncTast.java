/*
 * Loads an image's bytes. A relative address is taken under imgHost. The bytes are cached under
 * the address, and the cache file's name is kept in Jike.savedFileNames so that quitting can
 * clean it up; a cached image is not fetched again. A download that gives no bytes is a success
 * with null bytes; an IOException maps to a "net error" result.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;
import java.net.URLEncoder;

public abstract class ImageAsyncTast extends JikeAsyncTask<ApiResult<byte[]>> {

	private String url;

	public ImageAsyncTast(Context context, String url) {
		super(context);
		this.url = url.startsWith("http") ? url : imgHost + url;
	}

	@Override
	public final ApiResult<byte[]> doInBackground() {
		byte[] bytes = readCacheBytes(url);
		if (bytes != null) {
			return ApiResult.getApiResult(bytes);
		}
		HttpNetClient client = new HttpNetClient(context);
		try {
			bytes = client.asBytesByGet(url);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		}
		if (bytes != null) {
			writeCacheBytes(url, bytes);
			synchronized (Jike.savedFileNames) {
				Jike.savedFileNames.add(URLEncoder.encode(url));
			}
		}
		return ApiResult.getApiResult(bytes);
	}

}
