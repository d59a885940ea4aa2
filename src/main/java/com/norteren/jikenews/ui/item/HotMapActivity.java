/*
 * The 热区 tab: hosts the hot-area channel IndexMap (its view, its tabs of the country and the
 * four chosen provinces, the map and the list) as an activity. reset, set once new provinces are
 * saved, and the ACTION_REFRESH_PROVINCES broadcast make it read the provinces again. Keys go to
 * the parent tab activity.
 */
package com.norteren.jikenews.ui.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.norteren.android.renrenso.ui.item.IndexMap;
import com.norteren.ui.JikeActivity;

public class HotMapActivity extends JikeActivity {
	public static final String ACTION_REFRESH_PROVINCES = "ACTION_REFRESH_PROVINCES";

	/**
	 * Set after the provinces are saved; the next resume reads them again.
	 */
	public static boolean reset = true;

	private IndexMap indexMap;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		indexMap = (IndexMap) IndexMap.getInstance(this);
		// The channel is one for both screens that show it; it leaves the other one first.
		ViewGroup view = indexMap.getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setContentView(view);
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_REFRESH_PROVINCES));
		reset = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reset) {
			reload();
		}
	}

	private void reload() {
		reset = false;
		indexMap.init();
		indexMap.toFront();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		indexMap.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		indexMap.onKeyDown(keyCode, event);
		Activity parent = getParent();
		return parent != null ? parent.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	/**
	 * One of map.xml's areas: IndexMap's, under the name the program gives it.
	 */
	public static class Area extends IndexMap.Area {
		public Area(String name, int lngE6, int latE6, int zoom) {
			super(name, lngE6, latE6, zoom);
		}
	}
}
