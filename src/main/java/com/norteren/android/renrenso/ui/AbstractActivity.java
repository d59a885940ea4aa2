/*
 * Base of the older screens: the clipboard they copy text to and the display metrics they size
 * pictures by, both ready after onCreate.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import com.norteren.jikenews.JikeConstant;

public abstract class AbstractActivity extends Activity implements JikeConstant {

	protected ClipboardManager clipboard;
	protected DisplayMetrics displayMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}
}
