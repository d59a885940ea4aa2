/*
 * The about screen's page (the extra "url"), shown like WebViewActivity.
 */
package com.norteren.jikenews.ui;

public class WebViewActivity2 extends WebViewActivity {
}
