/*
 * The 实时 tab: the news of the hour picked on the TimeControler, newest hour allowed being the
 * current one, paged through TimeAsyncTast into a PullToRefreshListView as in the other tabs. A
 * row is marked read and opens ContentActivity on the realtime channel (channelId 1). Keys go to
 * the parent tab activity.
 */
package com.norteren.jikenews.ui.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.asynctask.impl.TimeAsyncTast;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.view.PullToRefreshListView;
import com.norteren.jikenews.ui.view.TimeControler;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;
import com.norteren.ui.JikeActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Every reload path sets page to 1 and calls show(true), replacing the rows. The footer increments
 * page and calls show(false), appending.
 */
public class RealtimeActivity extends JikeActivity {

	/** 精选: every channel */
	private static final int CHANNEL = 0;
	private TimeControler timeControler;
	private PullToRefreshListView pullListView;
	private SimpleAdapter mAdapter;
	/**
	 * Backing rows of mAdapter. Each map holds the adapter's four display keys plus docId and
	 * images, which only the click handler reads.
	 */
	private LinkedList<Map<String, Object>> list;
	/**
	 * 1-based page within the chosen hour; each clearing reload resets it to 1.
	 */
	private int page = 1;
	/**
	 * True only until the first onResume, so the first page loads once; later resumes keep the
	 * rows.
	 */
	private boolean reload = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_time);
		timeControler = (TimeControler) findViewById(R.id.time_controler);
		timeControler.setOnChangeListener(new TimeControler.OnChangeListener() {
			public void start(TimeControler tc) {
			}

			public void change(TimeControler tc) {
			}

			// Only the end of a drag reloads. start and change do nothing, so each gesture fetches
			// once.
			public void stop(TimeControler tc) {
				page = 1;
				show(true);
			}
		});
		timeControler.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isLoad is set from the start of show until its callback, so a refresh tap during
				// a fetch is ignored. The pull and footer paths don't check it.
				if (!timeControler.isLoad()) {
					page = 1;
					show(true);
				}
			}
		});
		pullListView = (PullToRefreshListView) findViewById(R.id.index_gr_list);
		pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				show(true);
			}
		});
		pullListView.setRefreshKey("realtime_refresh_time");
		list = new LinkedList<Map<String, Object>>();
		mAdapter = new SimpleAdapter(this, list, R.layout.citynews_list_item,
				new String[] { "iv_mark", "title", "time", "site" },
				new int[] { R.id.iv_mark, R.id.title, R.id.time, R.id.site });
		pullListView.setAdapter(mAdapter);
		Button button = new Button(this);
		button.setText("加载下20条");
		button.setBackgroundResource(R.drawable.next20_selector);
		pullListView.addFooterView(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After page 1, a tap fetches page 2 and its items are added below the existing
				// rows.
				page++;
				show(false);
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header.
				int p = position - 1;
				// The footer's position gives p == list.size(), so a click on it does nothing
				// here.
				if (p >= 0 && p < list.size()) {
					Map<String, Object> map = list.get(p);
					String docId = (String) map.get("docId");
					// Marks the doc read and flips its row's mark at once. A later load gives the
					// same mark through Jike.isReadDoc.
					Jike.addDocId(docId);
					map.put("iv_mark", R.drawable.jike_news_list_mark_off);
					mAdapter.notifyDataSetChanged();
					Intent intent = new Intent(RealtimeActivity.this, ContentActivity.class);
					intent.putExtra("docId", docId);
					intent.putExtra("images", (Image[]) map.get("images"));
					intent.putExtra("site", (String) map.get("site"));
					intent.putExtra("channelId", 1);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeControler.resetSecondaryProgress();
		if (reload) {
			reload = false;
			show(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity parent = getParent();
		return parent != null ? parent.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads page for the hour on the controller; clear replaces the rows and closes the refresh
	 * header, otherwise the page is appended.
	 */
	private void show(final boolean clear) {
		// Set before the task starts and cleared first thing in its callback, bracketing the
		// refresh button's isLoad check.
		timeControler.setLoad(true);
		// The hour is the controller's progress at call time, so a slider move during the fetch
		// doesn't alter this request.
		new TimeAsyncTast(this, CHANNEL, timeControler.getProgress(), page, true) {
			@Override
			protected void onPostExec(ApiResult<NewsPageResult> result) {
				timeControler.setLoad(false);
				// Rows are cleared only when the answer arrives, so old rows stay visible during
				// the fetch. A failed clearing load leaves the list empty.
				if (clear) {
					list.clear();
					pullListView.onRefreshComplete();
				}
				if (result != null && result.isSuccess()) {
					for (News r : result.getResult().result) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("docId", r.docId);
						map.put("images", r.images);
						map.put("title", r.title);
						map.put("time", r.publishTime);
						map.put("site", "来源:" + r.site);
						map.put("iv_mark", Jike.isReadDoc(r.docId) ? R.drawable.jike_news_list_mark_off : R.drawable.jike_news_list_mark);
						list.add(map);
					}
				}
				// Notified on failure too, so a cleared list is redrawn empty.
				mAdapter.notifyDataSetChanged();
				// An empty list after any load, including a failed first page, broadcasts
				// ACTION_NET_UNGELIVABLE. A failed append keeps earlier rows and sends nothing.
				if (list.size() <= 0) {
					sendBroadcast(new Intent(MainTabActivity.ACTION_NET_UNGELIVABLE));
				}
			}
		}.execute();
	}
}
