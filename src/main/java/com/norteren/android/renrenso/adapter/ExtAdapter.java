package com.norteren.android.renrenso.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norteren.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows can be expanded one at a time: a tap on the row's view with the id
 * given to setOnClickViewBinder expands that row, a second tap folds it again, and the binder is
 * told for each row drawn its position and the expanded one (-1 for none). readSkin takes up the
 * night mode for the rows' text.
 */
public class ExtAdapter extends SimpleAdapter {

	public interface OnClickViewBinder {
		void setViewOnclick(int position, int expandedPosition, View row);
	}

	private final Context context;
	private int clickViewId;
	private OnClickViewBinder binder;
	private int expandedPosition = -1;
	private boolean night;

	public ExtAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		readSkin();
	}

	public void setOnClickViewBinder(int viewId, OnClickViewBinder binder) {
		this.clickViewId = viewId;
		this.binder = binder;
	}

	public void readSkin() {
		night = Utils.isNightModel(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		tint(row, night);
		if (binder != null) {
			View clickView = row.findViewById(clickViewId);
			if (clickView != null) {
				clickView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						expandedPosition = expandedPosition == position ? -1 : position;
						notifyDataSetChanged();
					}
				});
			}
			binder.setViewOnclick(position, expandedPosition, row);
		}
		return row;
	}

	/** Gives a row's texts the night or the day colour. */
	static void tint(View view, boolean night) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(night ? 0xffa9a9a9 : 0xff333333);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				tint(group.getChildAt(i), night);
			}
		}
	}
}
