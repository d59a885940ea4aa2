/*
 * 历史上的今天: the today list paged through TodayAsyncTast (a footer asks for the next page while
 * the server names one); an item opens its title, score and content through
 * TodayContentAsyncTast, and can be kept as a favourite of type TYPE_TODAY. Started with the
 * extra "docId" it opens that item at once, as the favourites list does.
 */
package com.norteren.jikenews.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.asynctask.impl.TodayAsyncTast;
import com.norteren.jikenews.asynctask.impl.TodayContentAsyncTast;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.jikenews.model.TodayList;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.ui.JikeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Two panes share one screen: the list of today items and the detail pane of one item. open shows
 * the detail pane and hides the list, and backToList swaps them back.
 */
public class TodayActivity extends JikeActivity {

	/**
	 * Parallel to adapter: entry i is the item behind row i, so a row click's position indexes it
	 * directly. Both grow only in load's callback, in the same loop.
	 */
	private final List<TodayList.Result> results = new ArrayList<TodayList.Result>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private Button nextButton;
	private View detailView;
	private TextView titleView, scoreView, contentView;
	private Button favoriteButton;
	/**
	 * Page number to fetch next, as the server sends it. An empty value means there is no further
	 * page and keeps the footer hidden. It starts empty, matching the hidden footer before page 1
	 * arrives.
	 */
	private String nextPage = "";
	/**
	 * Item currently in the detail pane. It stays null until the first open succeeds, and onClick
	 * ignores the favourite button while it is null.
	 */
	private TodayContent shown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_today);
		// Read before any item opens, since open and onClick both look items up in Jike.favorites.
		Jike.readFavorites(this);
		listView = (ListView) findViewById(R.id.today_list);
		detailView = findViewById(R.id.today_detail);
		titleView = (TextView) findViewById(R.id.today_title);
		scoreView = (TextView) findViewById(R.id.today_score);
		contentView = (TextView) findViewById(R.id.today_content);
		favoriteButton = (Button) findViewById(R.id.today_fav);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		nextButton = new Button(this);
		nextButton.setText("加载下20条");
		nextButton.setBackgroundResource(R.drawable.next20_selector);
		nextButton.setVisibility(View.GONE);
		// The footer is added before setAdapter, the order older Android ListView versions
		// require.
		listView.addFooterView(nextButton);
		listView.setAdapter(adapter);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The footer is visible only while nextPage is non-empty, so here it holds a page
				// number, e.g. "2" after the first page.
				load(Integer.parseInt(nextPage));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from results.size() on belong to the footer and are skipped.
				if (position < results.size()) {
					open(results.get(position).docId);
				}
			}
		});
		// Started from the favourites with a docId, the item is opened at once while page 1 still
		// loads beneath it.
		String docId = getIntent().getStringExtra("docId");
		if (docId != null) {
			open(docId);
		}
		// Pages are 1-based, and the first one is always requested, even when an item was opened
		// above.
		load(1);
	}

	/**
	 * Appends one page to results and the adapter, so pages accumulate. A failed page leaves
	 * nextPage unchanged, so the footer offers the same page again.
	 */
	private void load(int page) {
		new TodayAsyncTast(this, page, true) {
			@Override
			protected void onPostExec(ApiResult<TodayList> result) {
				if (result != null && result.isSuccess()) {
					TodayList todayList = result.getResult();
					for (TodayList.Result r : todayList.results) {
						results.add(r);
						adapter.add(r.title + "  " + r.score + "分");
					}
					nextPage = todayList.nextPage;
				} else {
					toast(result == null ? "网络错误" : result.getMessage());
				}
				// Runs on success and failure alike. After the last page the server sends an empty
				// nextPage, and the footer disappears.
				nextButton.setVisibility(TextUtils.isEmpty(nextPage) ? View.GONE : View.VISIBLE);
			}
		}.execute();
	}

	private void open(String docId) {
		new TodayContentAsyncTast(this, docId, true) {
			@Override
			protected void onPostExec(ApiResult<TodayContent> result) {
				if (result != null && result.isSuccess()) {
					shown = result.getResult();
					titleView.setText(shown.title);
					scoreView.setText("评分:" + shown.score);
					contentView.setText(shown.content);
					// The label uses the same containsKey test that onClick uses to toggle.
					favoriteButton.setText(Jike.favorites.containsKey(shown.docId) ? "取消收藏" : "收藏");
					detailView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					toast(result == null ? "网络错误" : result.getMessage());
				}
			}
		}.execute();
	}

	/**
	 * Handles the favourite toggle and the back button. Either toggle branch ends by writing the
	 * whole favourites map back through writeFavorites.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.today_fav && shown != null) {
			if (Jike.favorites.containsKey(shown.docId)) {
				Jike.favorites.remove(shown.docId);
				favoriteButton.setText("收藏");
				toast("取消收藏");
			} else {
				Favorite favorite = new Favorite(shown.docId);
				favorite.type = Favorite.TYPE_TODAY;
				favorite.title = shown.title;
				favorite.content = shown.content;
				favorite.score = shown.score;
				Jike.favorites.put(shown.docId, favorite);
				favoriteButton.setText("取消收藏");
				toast("收藏成功");
			}
			Jike.writeFavorites(this);
		} else if (v.getId() == R.id.today_back && !backToList()) {
			finish();
		}
	}

	/**
	 * Back from an item returns to the list, when there is one.
	 */
	private boolean backToList() {
		// A non-empty results counts as having a list. An item opened through the docId extra
		// before any page arrived therefore closes the screen on back.
		if (detailView.getVisibility() == View.VISIBLE && results.size() > 0) {
			detailView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back only when it switched panes; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && backToList()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
