package com.norteren.android.renrenso.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.jikenews.adapter.PicAdapter;
import com.norteren.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * The recommendations' rows: pictures by address as in PicAdapter, one row at a time showing its
 * toggled part (setTogglePosition), the binder called for every row drawn, and readSkin taking up
 * the night mode for the text.
 */
public class RecPicAdapter extends PicAdapter {

	public interface OnClickViewBinder {
		void setViewClick(View row, int position);
	}

	private final Context context;
	private OnClickViewBinder binder;
	private int togglePosition = -1;
	private int toggleViewId;
	private boolean night;

	public RecPicAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Views that are neither text nor picture (the toggled part) are not bound.
				return !(view instanceof TextView) && !(view instanceof android.widget.ImageView);
			}
		});
		readSkin();
	}

	public void setOnClickViewBinder(OnClickViewBinder binder) {
		this.binder = binder;
	}

	public int getTogglePosition() {
		return togglePosition;
	}

	public void setTogglePosition(int position, int viewId) {
		togglePosition = position;
		toggleViewId = viewId;
		notifyDataSetChanged();
	}

	public void readSkin() {
		night = Utils.isNightModel(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (toggleViewId != 0) {
			View toggled = row.findViewById(toggleViewId);
			if (toggled != null) {
				toggled.setVisibility(position == togglePosition ? View.VISIBLE : View.GONE);
			}
		}
		ExtAdapter.tint(row, night);
		if (binder != null) {
			binder.setViewClick(row, position);
		}
		return row;
	}
}
