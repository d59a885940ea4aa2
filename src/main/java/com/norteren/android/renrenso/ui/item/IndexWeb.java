/*
 * Shows a web page in a GosoWeb view as a channel, loading the address from Api.getDaoHangUrl each
 * time it comes to the front. getInstance keeps one shared instance and onDestroy drops it, though
 * the public constructor can also build others.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.utils.Utils;
import com.norteren.android.renrenso.webkit.GosoWeb;

public class IndexWeb implements IndexChannel
{
	private Context context = null;
	private ViewGroup viewGroup = null;
	private GosoWeb gosoWeb = null;
	private ViewGroup barView = null;
	
	public IndexWeb(Context context)
	{
		this.context = context;
		viewGroup = (ViewGroup) View.inflate(context, R.layout.index_web, null);
		gosoWeb = (GosoWeb) viewGroup.findViewById(R.id.index_web);
		
		barView = (ViewGroup) View.inflate(context, R.layout.index_bar_item, null);
	}
	
	private static IndexWeb indexWeb = null;
	
	public static IndexChannel getInstance(Context context)
	{
		if (indexWeb == null)
		{
			indexWeb = new IndexWeb(context);
		}
		return indexWeb;
	}
	
	@Override
	public void toBack()
	{}

	@Override
	public ViewGroup getView()
	{
		return viewGroup;
	}
	
	@Override
	public void toFront()
	{
		viewGroup.bringToFront();
		barView.setSelected(true);
		// Each visit clears the history and then loads the start page again.
		gosoWeb.clearHistory();
		gosoWeb.loadUrl(Api.getDaoHangUrl());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go straight to the web view, whose return value tells the caller whether it
		// handled the key.
		return gosoWeb.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy()
	{
		this.toBack();
		indexWeb = null;
	}

	@Override
	public void onChangeSkin()
	{
		Utils.isNightModel(context);
	}

	/**
	 * Same bar setup as IndexMap, with this channel's own label and background.
	 */
	@Override
	public ViewGroup getBarView(View.OnTouchListener onTouchListener)
	{
		TextView tv = (TextView) barView.findViewById(R.id.bar_item);
		tv.setText("导航");
		tv.setBackgroundResource(R.drawable.toolbar_md_selector);
		if (onTouchListener != null)
		{
			tv.setOnTouchListener(onTouchListener);
		}
		tv.setTag(this);
		return barView;
	}

	@Override
	public void setHeader(ViewGroup header)
	{
		
	}

	@Override
	public void reset()
	{
		
	}
}
