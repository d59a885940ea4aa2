/*
 * The 更多 tab: hosts the channel IndexGd (settings, favourites, feedback, about) as an activity.
 * Keys go to the parent tab activity.
 */
package com.norteren.jikenews.ui.item;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.norteren.android.renrenso.ui.item.IndexChannel;
import com.norteren.android.renrenso.ui.item.IndexGd;
import com.norteren.ui.JikeActivity;

public class MoreActivity extends JikeActivity {

	private IndexChannel indexGd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		indexGd = IndexGd.getInstance(this);
		// The channel is one for both screens that show it; it leaves the other one first.
		ViewGroup view = indexGd.getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		indexGd.toFront();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		indexGd.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (indexGd.onKeyDown(keyCode, event)) {
			return true;
		}
		Activity parent = getParent();
		return parent != null ? parent.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}
}
