package com.norteren.android.renrenso.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the weibo sign-in page of the extra "url". When the page hands back the callback address
 * (jikeweibo://OAuthActivity?oauth_verifier=…), OAuthActivity takes it and this screen finishes
 * with the code SinaWeibo's callers read: 101 when a verifier came back, 100 when none did.
 */
public class BrowserScreen extends Activity {

	private static final String CALLBACK = "jikeweibo://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		if (url != null && url.startsWith(CALLBACK)) {
			signedIn(url);
			return;
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK)) {
					signedIn(url);
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}

	private void signedIn(String url) {
		Uri uri = Uri.parse(url);
		startActivity(new Intent(this, OAuthActivity.class).setData(uri));
		setResult(uri.getQueryParameter("oauth_verifier") != null ? 101 : 100);
		finish();
	}
}
