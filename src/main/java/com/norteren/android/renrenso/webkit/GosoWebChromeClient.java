/*
 * Forwards WebView load progress to the host Activity's progress indicator.
 */
package com.norteren.android.renrenso.webkit;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GosoWebChromeClient extends WebChromeClient {

	private Context context;
	
	public GosoWebChromeClient(Context context){
		this.context = context;
	}
	
	/**
	 * The context must be an Activity. Progress from 0 to 100 is scaled to the 0 to 10000 range of
	 * Activity.setProgress, so 50 becomes 5000.
	 */
	public void onProgressChanged(WebView view, int progress) {
		((Activity)context).setProgress(progress*100);
	}
	
}
