/*
 * Base class for the news tasks: each subclass builds a request URL, fetches and parses it in
 * doInBackground, and hands the result to its onPostExec. onPreExecute can show a JikeDialog, and
 * onPostExecute or onCancelled dismisses it. The class also provides dealUrl, which appends device
 * parameters to a URL, and a small cache keyed by a string tag.
 */
package com.norteren.jikenews.asynctask;

import android.app.Dialog;
import android.content.Context;

import com.norteren.jikenews.Jike;
import com.norteren.jikenews.ui.view.JikeDialog;
import com.norteren.utils.FileHelper;

import java.io.IOException;
import java.net.URLEncoder;

public abstract class JikeAsyncTask<Result> extends AsyncTask<Object, Result> {

	/**
	 * Every subclass request URL starts with this prefix. It is public and not final, so changing
	 * it changes the address of all later requests.
	 */
	public static String host = "http://news.example/server";
	public static  String imgHost = "http://img.example";

	protected final Context context;

	/**
	 * Non-null only from onPreExecute (when show is set) until the first dismissal.
	 */
	private Dialog dialog = null;

	private final boolean show;

	protected JikeAsyncTask(Context context, boolean show) {
		super();
		this.show = show;
		this.context = context;
	}

	protected JikeAsyncTask(Context context) {
		this(context, false);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// A dialog is shown only when show is set and a context exists; otherwise dismissal is
		// skipped later because dialog stays null.
		if (show && context != null) {
			dialog = new JikeDialog(context);
			dialog.show();
		}
	}

	@Override
	protected final void onPostExecute(Result t) {
		super.onPostExecute(t);
		// The subclass callback runs first, so the dialog is still visible while it handles the
		// result.
		onPostExec(t);
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			// Clearing the field keeps a later onCancelled from dismissing the same dialog again.
			dialog = null;
		}
	}

	@Override
	protected abstract Result doInBackground();

	protected abstract void onPostExec(Result t);

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			dialog = null;
		}
	}

	/**
	 * Adds parameters with '&', so the url must already contain a query. For example,
	 * "…/focusNews?m=bigPic" becomes "…?m=bigPic&uidi=" + Jike.getDeviceId() + "&mvendor=" +
	 * Jike.mobileVendor.
	 */
	protected String dealUrl(String url) {
		StringBuffer t = new StringBuffer(url);
		t.append("&uidi=").append(Jike.getDeviceId()).append("&mvendor=").append(Jike.mobileVendor);
		return t.toString();
	}
	
	protected void writeCache(String tag, String data) {
		// URL-encoding turns '/', '?', '&' and ':' into percent escapes, so a full URL can serve
		// as a single FileHelper tag.
		tag = URLEncoder.encode(tag);
		FileHelper fileHelper = new FileHelper(context, tag);
		try {
			fileHelper.write(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String readCache(String tag) {
		tag = URLEncoder.encode(tag);
		FileHelper fileHelper = new FileHelper(context, tag);
		byte[] byt = null;
		try {
			byt = fileHelper.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed or empty read gives "" rather than null, so callers can pass the result
		// straight to a parser.
		return byt == null ? "" : new String(byt);
	}
	
	protected void writeCacheBytes(String tag, byte[] data) {
		tag = URLEncoder.encode(tag);
		FileHelper fileHelper = new FileHelper(context, tag);
		try {
			fileHelper.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike readCache, this returns null when the read throws IOException or finds nothing.
	 */
	protected byte[] readCacheBytes(String tag) {
		tag = URLEncoder.encode(tag);
		FileHelper fileHelper = new FileHelper(context, tag);
		byte[] byt = null;
		try {
			byt = fileHelper.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byt;
	}
}
