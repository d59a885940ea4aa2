/*
 * Builds the main screen from five channel items. Each channel adds a bar view to footBar and a
 * content view to content, and releasing a touch on a bar view brings that channel to the front.
 * Only the first getInstance call uses its arguments; later calls return the same instance until
 * onDestroy clears it. currentItem holds the channel in front, and key, skin and reset calls go to
 * that channel.
 */
package com.norteren.android.renrenso.ui.manager;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.android.renrenso.ui.item.IndexChannel;
import com.norteren.android.renrenso.ui.item.IndexCity;
import com.norteren.android.renrenso.ui.item.IndexGd;
import com.norteren.android.renrenso.ui.item.IndexGr;
import com.norteren.android.renrenso.ui.item.IndexMap;
import com.norteren.android.renrenso.ui.item.IndexSy;

public class UIManager {

	private Context context;
	/**
	 * Cleared by onDestroy, so the next getInstance call builds the screen again with new views.
	 */
	private static UIManager uiManager;
	private IndexChannel[] indexItems;
	private IndexChannel currentItem;
	private ViewGroup headTitle;
	private ViewGroup content;

	public static UIManager getInstance(Context context, ViewGroup headTitle,
			ViewGroup content, ViewGroup footBar) {
		if (uiManager == null) {
			uiManager = new UIManager(context);
			uiManager.initUI(headTitle, content, footBar);
		}
		return uiManager;
	}

	private UIManager(Context context) {
		this.context = context;
	}

	private void initUI(ViewGroup headTitle, ViewGroup content,
			ViewGroup footBar) {
		this.headTitle = headTitle;
		this.content = content;

		// Channels are added to footBar and content in this order, so index 0 is the first tab and
		// the one shown at startup.
		indexItems = new IndexChannel[5];
		indexItems[0] = IndexSy.getInstance(context);
		indexItems[1] = IndexGr.getInstance(context);
		indexItems[2] = IndexMap.getInstance(context);
		indexItems[3] = IndexCity.getInstance(context);
		indexItems[4] = IndexGd.getInstance(context);
		// The map and more channels are shared with the program's tabs, which may still show them.
		for (IndexChannel item : indexItems) {
			// addView throws IllegalStateException for a child that already has a parent, so each
			// content view is detached first.
			if (item.getView().getParent() != null) {
				((ViewGroup) item.getView().getParent()).removeView(item.getView());
			}
		}

		footBar.addView(indexItems[0].getBarView(onTouchListener));
		content.addView(indexItems[0].getView());

		footBar.addView(indexItems[1].getBarView(onTouchListener));
		content.addView(indexItems[1].getView());

		footBar.addView(indexItems[2].getBarView(onTouchListener));
		content.addView(indexItems[2].getView());

		footBar.addView(indexItems[3].getBarView(onTouchListener));
		content.addView(indexItems[3].getView());

		footBar.addView(indexItems[4].getBarView(onTouchListener));
		content.addView(indexItems[4].getView());

		// currentItem is still null at this point, so showItem always runs and sends the other
		// four channels to the back.
		showItem(indexItems[0]);

	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP switches channels. Returning true for every action consumes the down
			// event as well, so this view keeps receiving the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				IndexChannel indexTemp = null;
				if (v.getTag() instanceof IndexChannel) {
					indexTemp = (IndexChannel) v.getTag();
				}
				showItem(indexTemp);
			}

			return true;
		}
	};

	public void showItem(IndexChannel showItem) {
		// Channels are compared by reference, so touching the tab of the channel already in front
		// does nothing.
		if (currentItem != showItem) {
			for (int i = 0; i < indexItems.length; i++) {
				if (showItem != indexItems[i]) {
					indexItems[i].getBarView(null).setSelected(false);
					indexItems[i].toBack();
				}
			}
			// Asks for a garbage collection after the hidden channels have been sent back and
			// before the new channel is brought forward.
			Runtime.getRuntime().gc();
			// The header is set before toFront, so the chosen channel fills headTitle as it is
			// shown.
			showItem.setHeader(headTitle);
			showItem.toFront();

			currentItem = showItem;
		}
	}

	public void onChangeSkin() {
		if (currentItem == null)
			return;
		currentItem.onChangeSkin();
	}

	public void reset() {
		if (currentItem == null)
			return;
		currentItem.reset();
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (currentItem != null) {
			return currentItem.onKeyDown(keyCode, keyEvent);
		} else {
			return false;
		}
	}

	public void onDestroy() {
		if (indexItems != null) {
			for (int i = 0; i < indexItems.length; i++) {
				indexItems[i].onDestroy();
			}
		}
		if (content != null) {
			// Content views are removed after every channel's onDestroy has run.
			content.removeAllViews();
		}
		uiManager = null;
	}

}
