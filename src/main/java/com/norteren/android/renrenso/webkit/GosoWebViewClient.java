/*
 * Installing this client keeps link clicks loading inside the WebView rather than in an external
 * browser.
 */
package com.norteren.android.renrenso.webkit;

import android.webkit.WebViewClient;

public class GosoWebViewClient extends WebViewClient {

}
