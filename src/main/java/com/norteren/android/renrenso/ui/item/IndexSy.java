/*
 * Runs the home channel of a news screen: a strip of seven tab buttons sits over one shared
 * ListView, and choosing a tab rebuilds that list's rows, header view and adapter. Each tab keeps
 * its own page number, last-page flag and in-flight flag in parallel arrays indexed by tab.
 * Scrolling to the end, a header's refresh control or a reader's next-page callback fetches rows
 * off the main thread. The result reaches the list as a Message posted to the shared handler,
 * which applies it only while its what still matches the current tab's button id. The first tab is
 * seeded from a serialized cache file that is read when the single instance is built and rewritten
 * after each successful refresh.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.GuanZhu;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.javabeans.SearchResult;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.android.renrenso.threads.ListNoThread;
import com.norteren.android.renrenso.ui.ContentActivity;
import com.norteren.jikenews.ui.SearchResultActivity;
import com.norteren.android.renrenso.ui.TodayContentActivity;
import com.norteren.android.renrenso.ui.view.AbstractLinearLayout;
import com.norteren.android.renrenso.ui.view.RadioControler;
import com.norteren.android.renrenso.ui.view.RefreshView;
import com.norteren.android.renrenso.ui.view.TimeControler;
import com.norteren.utils.FileHelper;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per process, made by getInstance and cleared by onDestroy; its listeners and async
 * callbacks all read and write this instance's fields.
 */
public class IndexSy implements IndexChannel {

	private Context context = null;

	private ViewGroup viewGroup = null;
	
	private ViewGroup barView = null;

	/**
	 * Filled by createIndexList on each call, so its slots stay null until the list has been built
	 * once; reset2 depends on that.
	 */
	private Button[] indexBtn = new Button[indexId.length];

	private ListView listView = null;
	
	/**
	 * Tab index into indexId and the per-tab arrays, 0 to 6; async work reads it when it runs, not
	 * when it is scheduled, so a request uses whichever tab is current at that moment.
	 */
	private int currentIndexTabs = 0;

	private ExtAdapter simpleAdapter;
	
	/**
	 * Kept so createIndexList can remove the previous tab's header before adding the next one, and
	 * so onChangeSkin can reskin it.
	 */
	private AbstractLinearLayout currentHeaderView;

	/**
	 * Row data behind simpleAdapter; each tab switch replaces it and toBack nulls it, so handler
	 * and refresh callbacks test for null before touching it.
	 */
	private List<Map<String, Object>> indexList;

	/**
	 * Last requested page per tab; a tab switch sets it to 0, so the first scroll fetch asks for
	 * page 1 and replaces rows rather than appending.
	 */
	private int[] pageNo = new int[7];
	
	/**
	 * Becomes true when a page comes back empty or is flagged as the last one; onScroll and the
	 * readers' nextPage then stop asking for more.
	 */
	private boolean[] lastPage = new boolean[7];
	
	/**
	 * Set by onScroll before a load-more starts and cleared by the handler, so repeated scroll
	 * callbacks during one fetch issue only one request.
	 */
	private boolean[] addRunning = new boolean[7];
	
	private TimeControler timeControler;
	
	private RefreshView refreshView;
	
	private RadioControler radioControler;
	
	private static IndexSy indexSy = null;
	
	TextView headerTextView;
	
	/**
	 * Last result of the first tab, loaded from file at construction and replaced by writeZXW;
	 * while it is non-null its page_url is passed to ListNoThread for paging.
	 */
	public static ResultModel sy_zxw_cache = null; 
	
	/**
	 * File name resolved by FileHelper inside the app's data directory.
	 */
	private static final String ZXW_CACHE_PATH = "sy_zxw.cache";

	/**
	 * Sort keys for the follow tab, indexed by the radio number that refreshGZ receives as which.
	 */
	private static String[] gzPaiXu = { "attens", "comments" };

	/**
	 * Position in this array is the tab index, and the id doubles as Message.what, so the handler
	 * maps a reply back to its tab with Utils.indexOf; the order must match the switch cases in
	 * createIndexList and onItemClick.
	 */
	public static final int[] indexId = { 
			R.id.index_sy_channel_zuixinwen, 
			R.id.index_sy_channel_guanzhu,
			R.id.index_sy_channel_today, 
			R.id.index_sy_channel_toutiao,
			R.id.index_sy_channel_chengshi, 
			R.id.index_sy_channel_reci, 
			R.id.index_sy_channel_reyigu };

	/**
	 * Bound to the looper of the thread that builds the instance; messages carry what = button id,
	 * arg1 = 0 to replace or other to append, obj = row list, and a bundle with isSuccess and
	 * isLastPage.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Any answer, failed or for a tab left behind, ends that tab's running request.
			int tab = Utils.indexOf(indexId, msg.what);
			if (tab > -1) {
				addRunning[tab] = false;
			}
			Bundle bundle = msg.getData();

			// A failed reply only shows a toast; the list and the paging state are left as they
			// were.
			if (!bundle.getBoolean("isSuccess")) {
				Toast.makeText(context, context.getText(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			} else {

				// Replies for a tab no longer shown, or that arrive after toBack nulled the list,
				// are dropped here.
				if (msg.what == indexId[currentIndexTabs] && indexList != null) {

					// arg1 0 marks a first page: a radio click calls refreshGZ(which, 0) and
					// clears the rows, while onScroll at pageNo 2 sends type 1 and appends.
					if (msg.arg1 == 0) {
						indexList.clear();
					}

					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;

					indexList.addAll(list);

					// An empty page ends paging whatever isLastPage says.
					if (list == null || list.size() == 0) {
						lastPage[currentIndexTabs] = true;
					} else {
						lastPage[currentIndexTabs] = bundle
								.getBoolean("isLastPage");
					}

					simpleAdapter.notifyDataSetChanged();
					listView.invalidate();
					// On the first page, selection 1 places the first data row at the top, past
					// the header at position 0.
					if (pageNo[currentIndexTabs] == 1) {
						listView.setSelection(1);
					}
					addRunning[currentIndexTabs] = false;
				}

			}
		};
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position 0 is the header view, so data row i sits at position i + 1; clicks from any
			// other list are ignored.
			if (position < 1 || parent != listView) {
				return;
			}

			// Tabs 0, 1, 3 and 4 open the article reader, tabs 5 and 6 run a search on the row's
			// hidden_url, and tab 2 opens the today reader.
			switch (currentIndexTabs) {
			case 0:
			case 1:
			case 3:
			case 4:
				if (indexList.size() <= 0) {
					break;
				}
				turnToContent(indexList, position - 1);
				break;
			case 5:

				// The row's hidden_url is queried for 10 results of page 1.
				final String url = (String) indexList.get(position - 1)
						.get("hidden_url");

				new JikeAsyncTask<ApiResult<SearchResult>>(context) {

					protected ApiResult<SearchResult> doInBackground() {

						return Api.getRcSearch(url, 10, 1);
					}

					protected void onPostExec(ApiResult<SearchResult> result) {
						// The result and url are placed in SearchResultActivity's static fields
						// before it is started, so they are set by the time it starts.
						if (result != null && result.isSuccess()) {
							SearchResultActivity.searchResult = result.data;
							SearchResultActivity.url = url;
							context.startActivity(new Intent(context,
									SearchResultActivity.class));
						} else if (result != null && result.info != null) {
							Toast.makeText(context, result.info,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "检查网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();
				
				break;
			// Same flow as tab 5, on the tapped row's own url.
			case 6:

				final String url2 = (String) indexList.get(position - 1)
						.get("hidden_url");

				new JikeAsyncTask<ApiResult<SearchResult>>(context) {

					protected ApiResult<SearchResult> doInBackground() {

						return Api.getRcSearch(url2, 10, 1);
					}

					protected void onPostExec(ApiResult<SearchResult> result) {
						if (result != null && result.isSuccess()) {
							SearchResultActivity.searchResult = result.data;
							SearchResultActivity.url = url2;
							context.startActivity(new Intent(context,
									SearchResultActivity.class));
						} else if (result != null && result.info != null) {
							Toast.makeText(context, result.info,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "检查网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}

				}.execute();
				
				break;
				
			case 2:

				turnToTodayContent(indexList, position - 1);
				break;
			}

		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// True when the last row is visible, for example first 5 plus 6 visible equals 11
			// total (a header and 10 rows); the flags stop repeats and paging past the end.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& !lastPage[currentIndexTabs]
					&& !addRunning[currentIndexTabs]) {

				// Set before the task starts so scroll callbacks arriving during the fetch skip
				// this block.
				addRunning[currentIndexTabs] = true;

				// After a tab switch pageNo goes 0 to 1 and type becomes 0 (replace); from 1 to 2
				// onward type stays 1 (append).
				pageNo[currentIndexTabs]++;

				int temp = 1;

				if (pageNo[currentIndexTabs] == 1) {
					temp = 0;
				}

				// The follow tab pages through refreshGZ with the checked radio's sort and always
				// passes type 1.
				if (currentIndexTabs == 1) {
					refreshGZ(radioControler.getCheckedRadio(), 1);
				} else {
					final int type = temp;
					new JikeAsyncTask<Message>(context) {

						protected Message doInBackground() {

							// With a cache, ListNoThread also gets the cached page_url and the
							// time control's progress; the Message it returns is posted to the
							// handler on the main thread, and a null return posts nothing.
							return sy_zxw_cache != null ? new ListNoThread(context,
									handler, indexId[currentIndexTabs], type,
									pageNo[currentIndexTabs], sy_zxw_cache.page_url, timeControler.getProgress())
									.start()
									: new ListNoThread(context, handler, indexId[currentIndexTabs],
									type, pageNo[currentIndexTabs])
									.start();
						}

						protected void onPostExec(Message result) {
							if (result != null) {
								handler.sendMessage(result);
							}
						}
					}.execute();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger lift on a tab other than the current one rebuilds the list; returning
			// false leaves the button's own touch handling in place.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				int index = Utils.indexOf(indexBtn, v);

				if (index > -1 && index != currentIndexTabs) {
					
					createIndexList(index);
				}
			}
			return false;
		}
	};
	
	private IndexSy(final Context context) {
		this.context = context;
		viewGroup = (ViewGroup) View.inflate(context, R.layout.index_sy, null);
		barView = (ViewGroup) View.inflate(context, R.layout.index_bar_item, null);
		
		// Read before any list is built, so the first createIndexList for tab 0 can show cached
		// rows at once.
		readZXW(context);
		
		timeControler = new TimeControler(context);
		
		timeControler.setOnChangeListener(new TimeControler.OnChangeListener(){

			@Override
			public void change(TimeControler timeControler) {
				
			}

			@Override
			public void start(TimeControler timeControler) {
				
			}

			@Override
			public void stop(final TimeControler timeControler) {
				
				// Releasing the time control restarts the current tab at page 1 and clears its end
				// flag.
				pageNo[currentIndexTabs] = 1;
				lastPage[currentIndexTabs] = false;
				
				new JikeAsyncTask<ApiResult<ResultModel>>(context) {

					protected ApiResult<ResultModel> doInBackground() {
						ApiResult<ResultModel> apiResult = null;
						// A progress of -1 requests the first tab's rows with no time argument;
						// any other value is passed to the API as well, 10 rows per page.
						if(timeControler.getProgress() != -1) {
							apiResult = Api.getSyZxw(timeControler.getProgress(), 10, 
									pageNo[currentIndexTabs]);
						} else {
							apiResult = Api.getSyZxw(10, 
									pageNo[currentIndexTabs]);
						}
						return apiResult;
					}

					protected void onPostExec(ApiResult<ResultModel> result) {

						// Rows use the keys time, title, content and hidden_url, the same keys the
						// tab 0 adapter binds; content is the source prefixed with a fixed label.
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						if (result != null && result.isSuccess()) {

							ResultModel rm = result.data;

							int size = rm.news.length;

							for (int i = 0; i < size; i++) {

								Map<String, Object> map = new HashMap<String, Object>();

								map.put("time", rm.news[i].getPubTime());
								map.put("title", rm.news[i].getTitle());
								map.put("content", "来自："
										+ rm.news[i].getFrom());
								map.put("hidden_url", rm.news[i].getUrl());

								list.add(map);

							}
							
							// Cache and file are updated even when the list has been dropped by
							// toBack.
							writeZXW(context, rm);

							if (indexList != null) {

								indexList.clear();
								indexList.addAll(list);

								simpleAdapter.notifyDataSetChanged();
								listView.invalidate();
								listView.setSelection(1);
							}

						} else {
							// Shows the server's message when present, otherwise a fixed network
							// prompt.
							if (result != null && result.info != null) {
								Toast.makeText(context, result.info,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "请检查网络",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				}.execute();
			}});
		
		timeControler.setOnClickRefresh(new TimeControler.OnClickRefreshListener(){

			@Override
			public void onClick(final TimeControler timeControler, View v) {
				// The refresh button repeats the same page-1 fetch as releasing the time control.
				pageNo[currentIndexTabs] = 1;
				lastPage[currentIndexTabs] = false;
				
				new JikeAsyncTask<ApiResult<ResultModel>>(context) {

					protected ApiResult<ResultModel> doInBackground() {
						ApiResult<ResultModel> apiResult = null;
						if(timeControler.getProgress() != -1) {
							apiResult = Api.getSyZxw(timeControler.getProgress(), 10, 
									pageNo[currentIndexTabs]);
						} else {
							apiResult = Api.getSyZxw(10, 
									pageNo[currentIndexTabs]);
						}
						return apiResult;
					}

					protected void onPostExec(ApiResult<ResultModel> result) {

						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

						if (result != null && result.isSuccess()) {

							ResultModel rm = result.data;

							int size = rm.news.length;

							for (int i = 0; i < size; i++) {

								Map<String, Object> map = new HashMap<String, Object>();

								map.put("time", rm.news[i].getPubTime());
								map.put("title", rm.news[i].getTitle());
								map.put("content", "来自："
										+ rm.news[i].getFrom());
								map.put("hidden_url", rm.news[i].getUrl());

								list.add(map);

							}
							
							writeZXW(context, rm);
							
							// As in stop: toBack may have run while the request was in flight.
							if (indexList != null) {
								indexList.clear();
								indexList.addAll(list);

								simpleAdapter.notifyDataSetChanged();
								listView.invalidate();
								listView.setSelection(1);
							}

						} else {
							if (result != null && result.info != null) {
								Toast.makeText(context, result.info,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "请检查网络",
										Toast.LENGTH_SHORT).show();
							}
						}

					}

				}.execute();
			}});
		
		refreshView = new RefreshView(context);
		
		refreshView.setOnClickListener(new RefreshView.OnClickListener(){

			@Override
			public void click(RefreshView refreshView) {
				// Restarts the current tab at page 1 and asks ListNoThread for a replace (type 0)
				// with no page_url but the time control's progress.
				pageNo[currentIndexTabs] = 1;
				lastPage[currentIndexTabs] = false;
				new JikeAsyncTask<Message>(context) {

					protected Message doInBackground() {
						return new ListNoThread(context, handler, indexId[currentIndexTabs], 0,
								pageNo[currentIndexTabs], null, timeControler.getProgress()).start();
					}

					protected void onPostExec(Message result) {
						if (result != null) {
							handler.sendMessage(result);
						}
					}

				}.execute();
			}});
		
		radioControler = new RadioControler(context);
		
		radioControler.setOnClickRefresh(new RadioControler.OnClickRefreshListener(){

			@Override
			public void onClick(int whichRadio) {
				// Only radios 0 and 1 are handled: they restart paging and reload page 1 with the
				// matching sort, replacing the rows.
				switch(whichRadio) {
				case 0: 
				case 1:
					pageNo[currentIndexTabs] = 1;
					lastPage[currentIndexTabs] = false;
					refreshGZ(whichRadio, 0);
					break;
				}
			}});
		// Choosing a radio reloads page 1 with that radio's sort key from gzPaiXu.
		radioControler.setOnClickRadio(0, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				pageNo[currentIndexTabs] = 1;
				lastPage[currentIndexTabs] = false;
				refreshGZ(0, 0);
				
			}});
		radioControler.setOnClickRadio(1, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				pageNo[currentIndexTabs] = 1;
				lastPage[currentIndexTabs] = false;
				refreshGZ(1, 0);
				
			}});
		
		// The left arrow starts hidden because the tab strip starts at scroll offset 0.
		viewGroup.findViewById(R.id.sy_left).setVisibility(View.GONE);
		viewGroup.findViewById(R.id.sy_horizontalScrollView)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						HorizontalScrollView hsv = (HorizontalScrollView) v;

						// Offset 0 means the strip sits at its left edge; width plus offset equal
						// to the content width means its right end, e.g. 480 + 320 = 800; anywhere
						// between shows both arrows.
						int off = hsv.getScrollX();

						if (off == 0) {
							viewGroup.findViewById(R.id.sy_left).setVisibility(
									View.GONE);
							viewGroup.findViewById(R.id.sy_right)
									.setVisibility(View.VISIBLE);

						} else if (hsv.getWidth() + off == hsv.getChildAt(0)
								.getWidth()) {
							viewGroup.findViewById(R.id.sy_left).setVisibility(
									View.VISIBLE);
							viewGroup.findViewById(R.id.sy_right)
									.setVisibility(View.GONE);
						} else {
							viewGroup.findViewById(R.id.sy_left).setVisibility(
									View.VISIBLE);
							viewGroup.findViewById(R.id.sy_right)
									.setVisibility(View.VISIBLE);
						}

						// Returning false lets the scroll view go on scrolling.
						return false;
					}
				});
	
		
	}
	
	/**
	 * Builds and posts the Message itself from the background thread (Handler.sendMessage delivers
	 * it on the handler's looper), so the task returns null and onPostExec has nothing to do.
	 */
	private void refreshGZ(final int which, final int type) {
		new JikeAsyncTask<ApiResult<GuanZhu>>(context){

			@Override
			protected ApiResult<GuanZhu> doInBackground() {
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				
				boolean isSuccess = true;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				
				// Ten rows per page; the page is read from the current tab when the task runs.
				ApiResult<GuanZhu> apiResult = Api.getSyGz(10, pageNo[currentIndexTabs], gzPaiXu[which]);
				
				if(apiResult.state == ApiResult.SUCCESS) {
					GuanZhu guanZhu = apiResult.data;
					
					int size = guanZhu.getNews().length;
					
					for(int i = 0; i < size; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						StringBuffer sb = new StringBuffer();
						
						// Radio 0 shows hots as the big number and comment count in the summary;
						// radio 1 swaps them; the summary is source, count, a newline, then time.
						if(which == 0) {
							map.put("gz_temperature", guanZhu.getNews()[i].getHots());
							map.put("gz_title", guanZhu.getNews()[i].getTitle());
							sb.append("来自:").append(guanZhu.getNews()[i].getFrom()).append("  ")
							.append("评论数:").append(guanZhu.getNews()[i].getComments()).append("\n")
							.append(guanZhu.getNews()[i].getTime());	
						} else {
							map.put("gz_temperature", guanZhu.getNews()[i].getComments());
							map.put("gz_title", guanZhu.getNews()[i].getTitle());
							sb.append("来自:").append(guanZhu.getNews()[i].getFrom()).append("  ")
							.append("关注度:").append(guanZhu.getNews()[i].getHots()).append("\n")
							.append(guanZhu.getNews()[i].getTime());
						}
						
						map.put("gz_sum", sb.toString());
						map.put("hidden_url", guanZhu.getNews()[i].getUrl());

						list.add(map);
					}
					// Last page when pageNo has reached the page count, e.g. page 3 of 3 gives
					// true and page 2 of 3 gives false.
					bundle.putBoolean("isLastPage", pageNo[currentIndexTabs] < guanZhu
							.getPageCount() ? false : true);
				} else {
					// On failure an empty list goes out with isSuccess false, so the handler only
					// shows a toast.
					isSuccess = false;
				}
				
				message.obj = list;
				// Tagging with the current tab's button id lets the handler drop the reply if the
				// tab changes first.
				message.what = indexId[currentIndexTabs];
				message.arg1 = type;
				bundle.putBoolean("isSuccess", isSuccess);
				message.setData(bundle);
				handler.sendMessage(message);
				
				return null;
			}

			@Override
			protected void onPostExec(ApiResult<GuanZhu> result) {
				
			}}.execute();
	}

	private void createIndexList(int tab) {

		// Looked up once after each toBack, which nulls the reference; the click listener is
		// attached together with that lookup.
		if (listView == null) {
			listView = (ListView) viewGroup.findViewById(R.id.index_sy_listview);
			listView.setOnItemClickListener(onItemClickListener);
		}

		for (int i = 0; i < indexId.length; i++) {

			// Buttons are looked up and rebound each time; the old tab is deselected before the
			// new one is selected, so selecting the same tab again keeps it selected.
			indexBtn[i] = (Button) viewGroup.findViewById(indexId[i]);

			indexBtn[i].setOnTouchListener(onTouchListener);

			if (currentIndexTabs == i) {
				indexBtn[i].setSelected(false);
			}

			if (tab == i) {
				indexBtn[i].setSelected(true);
			}
		}
		
		// The previous tab's header must go before this tab's header is added.
		if(listView.getHeaderViewsCount() > 0 && currentHeaderView != null) {
			 listView.removeHeaderView(currentHeaderView);
		}
		
		// drop the current adapter via reflection so a header view can be added again
		try {
			Field field = listView.getClass().getSuperclass().getDeclaredField("mAdapter");
			field.setAccessible(true);
			field.set(listView, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A fresh list and paging state for the new tab; pageNo 0 makes the next scroll fetch page
		// 1 as a replace.
		pageNo[tab] = 0;
		lastPage[tab] = false;
		indexList = new ArrayList<Map<String, Object>>();

		// Set before the switch and before the scroll listener is attached, so every listener sees
		// the new tab.
		currentIndexTabs = tab;

		switch (tab) {
		case 0:
			
			// Tab 0 uses the time control as its header.
			timeControler.resetSecondaryProgress();
			
			listView.addHeaderView(timeControler);
			
			currentHeaderView = timeControler;

			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.index_sy_zuixinwen,
					new String[] { "time", "title", "content" },
					new int[] { R.id.index_sy_zuixinwen_time,
							R.id.index_sy_zuixinwen_title,
							R.id.index_sy_zuixinwen_content });

			listView.setAdapter(simpleAdapter);

			// When postion is -1 every row shows a single-line title with the down icon; otherwise
			// only the row whose currentPosition equals it shows a full title with the right icon.
			simpleAdapter.setOnClickViewBinder(R.id.index_sy_zuinxinwen_go,
					new ExtAdapter.OnClickViewBinder() {

						@Override
						public void setViewOnclick(int currentPosition,
								int postion, View v) {
							ImageView go = (ImageView) v
									.findViewById(R.id.index_sy_zuinxinwen_go);
							TextView title = (TextView) v
									.findViewById(R.id.index_sy_zuixinwen_title);
							if (postion > -1) {
								if (currentPosition == postion) {
									title.setSingleLine(false);
									go.setImageResource(R.drawable.right);
								} else {
									title.setSingleLine(true);
									go.setImageResource(R.drawable.down);
								}
							} else {
								title.setSingleLine(true);
								go.setImageResource(R.drawable.down);
							}
						}
					});

			// Cached rows are shown at once and pageNo becomes 1, so the first scroll fetch asks
			// for page 2 and appends.
			if(sy_zxw_cache != null && sy_zxw_cache.news != null) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				int size = sy_zxw_cache.news.length;
				for (int i = 0; i < size; i++) {

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("time", sy_zxw_cache.news[i].getPubTime());
					map.put("title", sy_zxw_cache.news[i].getTitle());
					map.put("content", "来自："
							+ sy_zxw_cache.news[i].getFrom());
					map.put("hidden_url", sy_zxw_cache.news[i].getUrl());

					list.add(map);
				}
				pageNo[tab] = 1;
				indexList.clear();
				indexList.addAll(list);

				simpleAdapter.notifyDataSetChanged();
				listView.invalidate();
			}
			break;
		// Tab 1 uses the radio header and the follow row layout; its rows come from refreshGZ.
		case 1:
			
			listView.addHeaderView(radioControler);
			
			currentHeaderView = radioControler;
			
			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.index_sy_gz,
					new String[] { "gz_temperature", "gz_title", "gz_sum" },
					new int[] { R.id.index_gz_temperature, R.id.index_gz_title,
							R.id.index_gz_sum });

			listView.setAdapter(simpleAdapter);

			simpleAdapter.setOnClickViewBinder(R.id.index_gz_go,
					new ExtAdapter.OnClickViewBinder() {

						@Override
						public void setViewOnclick(int currentPosition,
								int postion, View v) {
							ImageView go = (ImageView) v
									.findViewById(R.id.index_gz_go);
							TextView title = (TextView) v
									.findViewById(R.id.index_gz_title);
							if (postion > -1) {
								if (currentPosition == postion) {
									title.setSingleLine(false);
									go.setImageResource(R.drawable.right);
								} else {
									title.setSingleLine(true);
									go.setImageResource(R.drawable.down);
								}
							} else {
								title.setSingleLine(true);
								go.setImageResource(R.drawable.down);
							}
						}
					});

			break;
		// Tabs 3 and 4 share one row layout and the refresh header.
		case 3:
		case 4:
			
			listView.addHeaderView(refreshView);
			currentHeaderView = refreshView;
			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.index_sy_home,
					new String[] { "index_today_time", "index_today_title",
							"index_today_from", "index_today_t", },
					new int[] { R.id.index_today_time,
							R.id.index_today_title,
							R.id.index_today_from, R.id.index_today_t });

			listView.setAdapter(simpleAdapter);

			simpleAdapter.setOnClickViewBinder(R.id.index_today_go,
					new ExtAdapter.OnClickViewBinder() {

						@Override
						public void setViewOnclick(int currentPosition,
								int postion, View v) {
							ImageView go = (ImageView) v
									.findViewById(R.id.index_today_go);
							TextView title = (TextView) v
									.findViewById(R.id.index_today_title);
							if (postion > -1) {
								if (currentPosition == postion) {
									title.setSingleLine(false);
									go.setImageResource(R.drawable.right);
								} else {
									title.setSingleLine(true);
									go.setImageResource(R.drawable.down);
								}
							} else {
								title.setSingleLine(true);
								go.setImageResource(R.drawable.down);
							}
						}
					});
			break;
		// Tab 2 has its own row layout with a star column, under the same refresh header.
		case 2:
			
			listView.addHeaderView(refreshView);
			currentHeaderView = refreshView;
			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.index_sy_today,
					new String[] { "today_temperature", "today_title",
							"today_sum", "today_star"},
					new int[] { R.id.index_today_temperature,
							R.id.index_today_title,
							R.id.index_today_sum, R.id.index_today_start});

			listView.setAdapter(simpleAdapter);

			simpleAdapter.setOnClickViewBinder(R.id.index_today_go,
					new ExtAdapter.OnClickViewBinder() {

						@Override
						public void setViewOnclick(int currentPosition,
								int postion, View v) {
							ImageView go = (ImageView) v
									.findViewById(R.id.index_today_go);
							TextView title = (TextView) v
									.findViewById(R.id.index_today_title);
							if (postion > -1) {
								if (currentPosition == postion) {
									title.setSingleLine(false);
									go.setImageResource(R.drawable.right);
								} else {
									title.setSingleLine(true);
									go.setImageResource(R.drawable.down);
								}
							} else {
								title.setSingleLine(true);
								go.setImageResource(R.drawable.down);
							}
						}
					});
			break;
		// Tab 5 binds a single text column and has no expand binder.
		case 5:
			
			listView.addHeaderView(refreshView);
			currentHeaderView = refreshView;
			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.index_sy_rc,
					new String[] { "rb_title" },
					new int[] { R.id.index_sy_rc_content});

			listView.setAdapter(simpleAdapter);
			
			break;
		// Tab 6 binds text and a number column, also without an expand binder.
		case 6:
			
			listView.addHeaderView(refreshView);
			currentHeaderView = refreshView;
			simpleAdapter = new ExtAdapter(
					context,
					indexList,
					R.layout.cj_rmg_list_item,
					new String[] { "cj_rmg_text", "cj_rmg_temp" },
					new int[] { R.id.cj_rmg_text, R.id.cj_rmg_temp});
			listView.setAdapter(simpleAdapter);
			
			break;
		}
		// Attached after the adapter so scroll-driven loads see the new list; toBack detaches it
		// again.
		listView.setOnScrollListener(onScrollListener);
		// Reapplies day or night colours to the new header and adapter.
		onChangeSkin();
	}
	
	private void turnToContent(final List<Map<String,Object>> list, final int index) {
		
		// The url comes from indexList, which is the same object onItemClick passes as list; an
		// empty or missing url opens nothing.
		final String url = (String) indexList.get(index).get("hidden_url");
		
		if(url == null || "".equals(url)) {
			return;
		}
		
		new JikeAsyncTask<ApiResult<NewsContent>>(context) {

			protected ApiResult<NewsContent> doInBackground() {

				return Api.getNewsContent(url);
			}

			protected void onPostExec(ApiResult<NewsContent> result) {

				// Article, row list, index and a one-entry newsTable are placed in
				// ContentActivity's static fields before it starts.
				if (result != null && result.isSuccess()) {
					ContentActivity.nc = result.data;
					ContentActivity.list = list;
					ContentActivity.index = index;
					ContentActivity.newsTable.clear();
					ContentActivity.newsTable.put(index, result.data);
					// The page callback lets the reader load more rows into the same list, using
					// the same page, type and cache rules as onScroll.
					ContentActivity.page = new ContentActivity.Page() {

						@Override
						public void nextPage() {
							if (!lastPage[currentIndexTabs]) {

								pageNo[currentIndexTabs]++;

								int temp = 1;

								if (pageNo[currentIndexTabs] == 1) {
									temp = 0;
								}
								
								if (currentIndexTabs == 1) {
									refreshGZ(radioControler.getCheckedRadio(), 1);
								} else {
									final int type = temp;
									// Built without a context, unlike the other tasks here.
									new JikeAsyncTask<Message>() {

										protected Message doInBackground() {

											return sy_zxw_cache != null ? new ListNoThread(context,
													handler, indexId[currentIndexTabs], type,
													pageNo[currentIndexTabs], sy_zxw_cache.page_url, timeControler.getProgress())
													.start()
													: new ListNoThread(context, handler, indexId[currentIndexTabs],
													type, pageNo[currentIndexTabs])
													.start();
										}

										protected void onPostExec(Message result) {
											if (result != null) {
												handler.sendMessage(result);
											}
										}
									}.execute();
								}
							}
						
					}
				};
					Intent intent = new Intent(context,
							ContentActivity.class);
					context.startActivity(intent);
				} else if (result != null && result.info != null) {
					Toast.makeText(context, result.info, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "检查网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute();
	}

	private void turnToTodayContent(final List<Map<String,Object>> list, final int index) {
		
		// Unlike turnToContent, the url is sent without an empty check.
		final String url = (String) indexList.get(index).get("hidden_url");
		
		new JikeAsyncTask<ApiResult<TodayContent>>(context) {

			protected ApiResult<TodayContent> doInBackground() {

				return Api.getTodayContent(url);
			}

			protected void onPostExec(ApiResult<TodayContent> result) {

				if (result != null && result.isSuccess()) {
					// Same handoff as turnToContent, through TodayContentActivity's static fields.
					TodayContentActivity.tc = result.data;
					TodayContentActivity.list = list;
					TodayContentActivity.index = index;
					TodayContentActivity.newsTable.clear();
					TodayContentActivity.newsTable.put(index, result.data);
					TodayContentActivity.page = new TodayContentActivity.Page() {

						@Override
						public void nextPage() {
							if (!lastPage[currentIndexTabs]) {

								pageNo[currentIndexTabs]++;

								int temp = 1;

								if (pageNo[currentIndexTabs] == 1) {
									temp = 0;
								}
								
								if (currentIndexTabs == 1) {
									refreshGZ(radioControler.getCheckedRadio(), 1);
								} else {
									final int type = temp;
									new JikeAsyncTask<Message>() {

										protected Message doInBackground() {

											return sy_zxw_cache != null ? new ListNoThread(context,
													handler, indexId[currentIndexTabs], type,
													pageNo[currentIndexTabs], sy_zxw_cache.page_url, timeControler.getProgress())
													.start()
													: new ListNoThread(context, handler, indexId[currentIndexTabs],
													type, pageNo[currentIndexTabs])
													.start();
										}

										protected void onPostExec(Message result) {
											if (result != null) {
												handler.sendMessage(result);
											}
										}
									}.execute();
								}
							}
						
					}
				};
					Intent intent = new Intent(context,
							TodayContentActivity.class);
					context.startActivity(intent);
				} else if (result != null && result.info != null) {
					Toast.makeText(context, result.info, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "检查网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute();
	
	}

	public static IndexChannel getInstance(Context context) {

		// The context from the first call is kept until onDestroy clears the instance.
		if (indexSy == null) {
			indexSy = new IndexSy(context);
		}
		return indexSy;
	}

	public void reset() {
	}

	/**
	 * Requires createIndexList to have filled indexBtn; returns to tab 0 without rebuilding, so
	 * the next toFront builds tab 0.
	 */
	public void reset2() {
		indexBtn[currentIndexTabs].setSelected(false);

		currentIndexTabs = 0;
	}

	public void toBack() {

		// The scroll listener is detached first so no load-more starts while the list is being
		// dropped.
		if (listView != null) {
			listView.setOnScrollListener(null);
		}

		// After this, handler and refresh callbacks see a null list and skip their updates; the
		// ListView itself stays in viewGroup.
		if (indexList != null) {
			indexList.clear();
			indexList = null;
		}
		simpleAdapter = null;

		listView = null;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false so key events are never consumed here.
		return false;
	}

	public void toFront() {

		viewGroup.bringToFront();
		
		barView.setSelected(true);

		// Rebuilds the list for whichever tab was current when the channel was left.
		createIndexList(currentIndexTabs);
	}

	@Override
	public ViewGroup getView() {
		return viewGroup;
	}

	@Override
	public void onDestroy() {
		// The next getInstance then builds a new instance and reads the cache file again.
		indexSy = null;
	}
	
	public static void writeZXW(Context context, ResultModel rm) {
		
		try {
			// The memory cache is updated before the file write, so it holds the new model even if
			// writing fails.
			sy_zxw_cache = rm;
			
			FileHelper fileHelper = new FileHelper(context, ZXW_CACHE_PATH, FileHelper.DATA_DIR);
			
			File file = fileHelper.getFile();
			
			// Java serialization, so ResultModel and its news items must be Serializable; any
			// exception is printed and ignored.
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(rm);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readZXW(Context context) {
		try {
			
			FileHelper fileHelper = new FileHelper(context, ZXW_CACHE_PATH, FileHelper.DATA_DIR);
			File file = fileHelper.getFile();
			FileInputStream fos = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fos);
			// A missing or unreadable file is ignored and the cache keeps its previous value.
			sy_zxw_cache = (ResultModel) ois.readObject();
			ois.close();
			fos.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onChangeSkin() {
		// Requires listView to be set, which holds when createIndexList calls this.
		if(currentHeaderView != null) {
			currentHeaderView.onChangeSkin();
		}
		boolean isNight = Utils.isNightModel(context);
		
		// Night mode uses a dark gray list and white title; day mode uses a white list and the
		// same dark title colour setHeader starts with.
		if(isNight) {
			listView.setBackgroundColor(Color.DKGRAY);
			if(headerTextView != null)
				headerTextView.setTextColor(Color.WHITE);
		} else {
			listView.setBackgroundColor(Color.WHITE);
			if(headerTextView != null)
				headerTextView.setTextColor(0xff333333);
		}
		
		// The adapter rereads its skin and redraws its rows with it.
		if(simpleAdapter != null) {
			simpleAdapter.readSkin();
			simpleAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public ViewGroup getBarView(View.OnTouchListener onTouchListener) {
		TextView tv;
		tv = (TextView) barView.findViewById(R.id.bar_item);
		tv.setText("首页");
		tv.setBackgroundResource(R.drawable.toolbar_sy_selector);
		
		if(onTouchListener != null) {
			tv.setOnTouchListener(onTouchListener);
		}
		 
		// The tag lets the caller's touch listener find this channel from the bar item.
		tv.setTag(this);
		
		return barView;
	}

	@Override
	public void setHeader(ViewGroup header) {
		
		// Fills the shared header: a search button on the left, the title in the centre, and a
		// second search button on the right.
		LinearLayout left = (LinearLayout) header.findViewById(R.id.head_left);
		left.removeAllViews();
		View view = View.inflate(context, R.layout.search_btn, left);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		
		LinearLayout center = (LinearLayout) header.findViewById(R.id.head_center);
		center.removeAllViews();
		headerTextView = new TextView(context);
		headerTextView.setTextColor(0xff333333);
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		headerTextView.setText("即刻新闻");
		headerTextView.setGravity(Gravity.CENTER);
		center.addView(headerTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout right = (LinearLayout) header.findViewById(R.id.head_right);
		
		right.removeAllViews();
		view = View.inflate(context, R.layout.search_btn, right);
		lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		// INVISIBLE rather than GONE keeps the button's space, so the right side matches the left
		// one around the centred title.
		view.setVisibility(View.INVISIBLE);
		
	}

}
