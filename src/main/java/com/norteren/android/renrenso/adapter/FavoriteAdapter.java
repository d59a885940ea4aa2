/*
 * Binds a list of favorites, each a map with String values under KEY_TITLE and KEY_CONTENT, to
 * list rows. Row actions go to the owner's Handler instead of being handled here. A row click
 * sends what 2, and a confirmed delete sends what 1, each with the row position in arg1, so the
 * Handler must index the same list the adapter was given. The night look is chosen from the
 * skin_type preference when the adapter is built.
 */
package com.norteren.android.renrenso.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norteren.android.renrenso.R;

import java.util.ArrayList;
import java.util.Map;

public class FavoriteAdapter extends BaseAdapter {
	public static final String KEY_TITLE = "favorite_title";
	public static final String KEY_TIME = "favorite_time";
	public static final String KEY_CONTENT = "favorite_content";
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so the count and rows follow whatever the owner puts in this
	 * list; after changing it the owner must notify the adapter for the view to refresh.
	 */
	private ArrayList<Map<String, Object>> arrayList = null;
	private Handler handler = null;
	private Context c;
	/**
	 * "2" selects the night look; any other value, including the default "1", keeps the layout's
	 * own colors.
	 */
	private String skin = "1";

	public FavoriteAdapter(Context c, ArrayList<Map<String, Object>> arrayList,
			Handler handler) {
		this.inflater = LayoutInflater.from(c);
		this.c = c;
		this.arrayList = arrayList;
		this.handler = handler;
		readSkin();
	}

	/**
	 * Called only from the constructor, so a skin change takes effect only in a newly built
	 * adapter.
	 */
	private void readSkin() {
		skin = PreferenceManager.getDefaultSharedPreferences(c).getString(
				"skin_type", "1");
	}

	@Override
	public int getCount() {
		return this.arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after deletions: once row 0 is removed, the
		// former row 1 reports id 0.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View myView = inflater.inflate(R.layout.favorite_list2, null);
		Button myBtn = (Button) myView
				.findViewById(R.id.favorite_list_del_btn);
		TextView textView1 = (TextView) myView
				.findViewById(R.id.favorite_list_title);
		TextView textView2 = (TextView) myView
				.findViewById(R.id.favorite_list_content);

		// Each value is cast to String, so a non-String value under these keys throws
		// ClassCastException.
		textView1.setText((String) this.arrayList.get(position).get(KEY_TITLE));
		textView2.setText((String) this.arrayList.get(position).get(KEY_CONTENT));

		// Only the title turns white; the content view keeps its layout color on the night
		// background.
		if ("2".equals(skin)) {
			myView.setBackgroundResource(R.drawable.news_bg_night);
			textView1.setTextColor(Color.WHITE);
		}

		// what = 2: open the favorite
		myView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 2;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});

		final int arg = position;

		myBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion is reported only from the dialog's positive button; the negative button
				// sends nothing.
				new AlertDialog.Builder(c)
						.setTitle("\u60a8\u786e\u5b9a\u5220\u9664\u5417?")
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// what = 1: delete the favorite
										Message message = new Message();
										message.what = 1;
										message.arg1 = arg;
										handler.sendMessage(message);
									}
								})
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										/* User clicked Cancel */
									}
								}).show();
			}
		});

		return myView;
	}
}
