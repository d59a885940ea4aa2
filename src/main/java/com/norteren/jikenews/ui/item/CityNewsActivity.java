/*
 * Shows paged news for one of four chosen cities, with four city tabs, pull-to-refresh and a
 * footer button for the next page. initCities resolves the cities from saved province/city indexes
 * off the UI thread; tab labels are then set and the first page loaded on the UI thread. This
 * happens on resume when the static reset flag is set, and again whenever ACTION_REFRESH_CITIES
 * arrives. currentIndex and page decide what show requests, and each result either replaces or
 * extends the row list behind the adapter.
 */
package com.norteren.jikenews.ui.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.asynctask.impl.CityNewsAsyncTast;
import com.norteren.jikenews.model.Region;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.ui.ContentActivity;
import com.norteren.jikenews.ui.manager.ThreadMgr;
import com.norteren.jikenews.ui.view.PullToRefreshListView;
import com.norteren.mobile.common.news.Image;
import com.norteren.mobile.common.news.News;
import com.norteren.mobile.common.news.NewsPageResult;
import com.norteren.ui.JikeActivity;
import com.norteren.utils.CityHelper;
import com.norteren.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class CityNewsActivity extends JikeActivity{
	private PullToRefreshListView pullListView;
	private LinkedList<Map<String,Object>> list;
	private SimpleAdapter mAdapter;
	private Button button;


	/**
	 * Selected tab slot 0 to 3, indexing both ids and cities.
	 */
	private int currentIndex = 0;
	/**
	 * Page number sent with the next request. It is reset to 1 by a refresh, a reload of the cities
	 * or a tab change and incremented by the footer button.
	 */
	private int page = 1;
	private Region[] cities = null;
	private String listRefreshTimeKey = "citynews_refresh_time";
	public static final String ACTION_REFRESH_CITIES = "ACTION_REFRESH_CITIES";
	private static final int[] ids = new int[]{R.id.tv_city0,R.id.tv_city1,R.id.tv_city2,R.id.tv_city3};
	/**
	 * Set by onCreate and by the city settings dialog after saving. It is cleared once onResume
	 * starts a reload, so a resume with no change keeps the current rows.
	 */
	public static boolean reset = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_city);

		pullListView = (PullToRefreshListView) findViewById(R.id.index_gr_list);

		// Stays hidden until a load leaves rows in the list; see the end of show.
		hideListView();

		pullListView.setOnItemClickListener(onItemClickListener);

		pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				show(currentIndex, true, true);
			}
		});
		
		//设置最后一次刷新时间的key
		pullListView.setRefreshKey(listRefreshTimeKey);

		list = new LinkedList<Map<String,Object>>();
		mAdapter = new SimpleAdapter(this, list, R.layout.citynews_list_item,
				new String[] {"iv_mark","title","time","site"},
				new int[] {R.id.iv_mark,R.id.title,R.id.time,R.id.site});

		pullListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		
		button = new Button(this);
		button.setText("加载下20条");
		button.setBackgroundResource(R.drawable.next20_selector);
		pullListView.addFooterView(button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the next page for the current tab and appends it, because clear is
				// false.
				page++;
				show(currentIndex, false, true);
			}
		});
		
		reset = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_CITIES);

		// Registered here and unregistered in onPause, so refresh broadcasts are handled only
		// while the activity is resumed.
		registerReceiver(broadcastReceiver, intentFilter);
		
		if(reset){
			// Captured before the background work so the load uses the tab selected at this
			// moment.
			final int index = currentIndex;
			//标记按钮为选中状态
			findViewById(ids[index]).setSelected(true);
			ThreadMgr.exec(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread and assigns cities, which the posted block then reads
					// for the labels and for the request code.
					initCities();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for(int i=0;i<ids.length;i++){
								//设置对应城市名称
								((TextView)findViewById(ids[i])).setText(cities[i].getAlilas());
							}
							page = 1;
							show(index, true, true);
						}
					});
				}
			});
			reset = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted inside a parent activity, key presses are handed to that parent instead.
		Activity parent = this.getParent();
		if (parent != null) {
			return parent.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REFRESH_CITIES.equals(action)) {
				ThreadMgr.exec(new Runnable() {
					@Override
					public void run() {
						initCities();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for(int i=0;i<ids.length;i++){
									((TextView)findViewById(ids[i])).setText(cities[i].getAlilas());
								}
								final int index = currentIndex;
								findViewById(ids[index]).setSelected(true);
								page = 1;
								show(index,true, true);
							}
						});
					}
				});
			} 
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows map to list by subtracting one, so position 0 has no entry and is ignored.
			int p = position-1;
			if(p>=0){
				Map<String,Object> map = list.get(p);
				String docId = (String) map.get("docId");
				String site = (String) map.get("site");
				Image[] images = (Image[]) map.get("images");

				// Records the doc as read and switches its row to the read mark before opening the
				// article.
				Jike.addDocId(docId);
				map.put("iv_mark", R.drawable.jike_news_list_mark_off);
				mAdapter.notifyDataSetChanged();

				Intent intent = new Intent(CityNewsActivity.this,ContentActivity.class);
				intent.putExtra("docId", docId);
				intent.putExtra("images", images);
				intent.putExtra("site", site);
				intent.putExtra("channelId", 2);

				startActivity(intent);
			}
		}
	};

	public void onClick(View view) {
		final int id = view.getId();
		//获取不同城市对应下标
		int index = Utils.indexOf(ids, id);
		//不同城镇数据 对应天气就行改变
		if (index != currentIndex) {
			hideListView();
			// ACTION_CHANGE_WEATHER carries the new slot so the weather display can follow the
			// selected city.
			Intent intent = new Intent(MainTabActivity.ACTION_CHANGE_WEATHER);
			intent.putExtra("index",index);
			sendBroadcast(intent);

			//改变按钮选中状态
			findViewById(ids[currentIndex]).setSelected(false);
			findViewById(ids[index]).setSelected(true);
			//重置
			currentIndex = index;
			page = 1;
			list.clear();
			mAdapter.notifyDataSetChanged();
			//显示对应城镇信息
			show(index,true,true);
		}
	}

	/**
	 * Requests page number page for cities[index] through CityNewsAsyncTast and handles the result
	 * in onPostExec. With clear true, the new rows replace list and the pull-to-refresh indicator
	 * is completed; with clear false, they are appended. A null or unsuccessful result leaves list
	 * unchanged. The show flag is passed to the task as given. Until initCities has filled cities
	 * nothing is requested: its own load follows.
	 */
	private void show(int index,final boolean clear,boolean show){
		if(cities == null){
			if(clear){
				pullListView.onRefreshComplete();
			}
			return;
		}
		String code = cities[index].getCode();
		new CityNewsAsyncTast(this,code,page,show) {
			protected void onPostExec(ApiResult<NewsPageResult> result) {
				if(result!=null && result.isSuccess()){//判断result是否成功
					NewsPageResult cityList = result.getResult();
					LinkedList<Map<String,Object>> _list = new LinkedList<Map<String,Object>>();

					News[] res = cityList.result;
					for(News r:res){
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("docId", r.docId);
						map.put("images", r.images);
						map.put("time", r.publishTime);
						map.put("site", "来源:"+r.site);
						// Already read docs get the same off mark that a click sets.
						if(Jike.isReadDoc(r.docId)){
							map.put("iv_mark", R.drawable.jike_news_list_mark_off);
						}else{
							map.put("iv_mark", R.drawable.jike_news_list_mark);
						}
						map.put("title", r.title);

						_list.add(map);
					}

					if(clear){
						list.clear();
					}

					list.addAll(_list);
					mAdapter.notifyDataSetChanged();
				}

				if(clear){
					pullListView.onRefreshComplete(); 
				}

				// If the list is still empty after the load, for example when the first page
				// fails, ACTION_NET_UNGELIVABLE is sent; otherwise the list is made visible.
				if(list.size()<=0){
					sendBroadcast(new Intent(MainTabActivity.ACTION_NET_UNGELIVABLE));//发送网络异常的广播
				}else{
					showListView();
				}
			}
		}.execute();

	}

	/**
	 * Turns each slot's saved province and city indexes, defaulting to -1, into a Region. If any
	 * slot lacks either index, all four slots are overwritten with fixed defaults and the loop
	 * stops. For example, with slots 0 and 1 saved but slot 2 missing, the result is still the
	 * four defaults. The array is built locally and assigned to cities only at the end.
	 */
	public void initCities(){
		Region[] regions = CityHelper.getRegions(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 

		int size = ids.length;
		Region[] _cities = new Region[size];
		int[] ps = new int[size];
		int[] cs = new int[size];
		for(int i=0;i<size;i++){
			ps[i] = sp.getInt(JikeConstant.P_KEYS[i], -1);
			cs[i] = sp.getInt(JikeConstant.C_KEYS[i], -1);

			if(ps[i]==-1 || cs[i]==-1){//设置初始值
				_cities[0] = regions[0].getChildren()[0];
				_cities[1] = regions[8].getChildren()[0];
				_cities[2] = regions[18].getChildren()[20];
				_cities[3] = regions[9].getChildren()[12];
				break;
			}
			_cities[i] = regions[ps[i]].getChildren()[cs[i]];
		}
		
		cities = _cities;

	}

	private void hideListView(){
		if(pullListView!=null){
			pullListView.setVisibility(View.INVISIBLE);
		}
	}

	private void showListView(){
		if(pullListView!=null){
			pullListView.setVisibility(View.VISIBLE);
		}
	}
}
