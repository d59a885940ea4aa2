/*
 * Starts WebViewActivity with a url extra: an http address is handed to the WebView, while a file
 * address makes the activity finish and toast a load failure.
 */
package com.norteren.jikenews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.norteren.android.renrenso.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private WebViewActivity start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("menu", "返回新闻内容");
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsAnHttpPageAndRefusesOtherAddresses() {
		// Nothing listens at port 9; Robolectric's WebView shadow only records the requested URL,
		// so no connection is made.
		WebViewActivity page = start("http://127.0.0.1:9/article/f001");
		WebView webView = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:9/article/f001", shadowOf(webView).getLastLoadedUrl());

		// A non-http address is refused: the activity finishes at once and shows a toast.
		WebViewActivity refused = start("file:///sdcard/x.html");
		assertTrue(refused.isFinishing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}
