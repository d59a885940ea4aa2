/*
 * Contract a channel implements: it supplies a bar view wired to a touch listener and a content
 * view, and handles moving to front or back, reset, destroy, key presses and skin changes.
 */
package com.norteren.android.renrenso.ui.item;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public interface IndexChannel {
	ViewGroup getBarView(View.OnTouchListener onTouchListener);

	ViewGroup getView();

	void toFront();

	void toBack();

	void reset();

	void onDestroy();
	
	void setHeader(ViewGroup header);
	
	boolean onKeyDown(int keyCode, KeyEvent event);
	
	void onChangeSkin();
}
