/*
 * Shows a paged list of news for one city under a header with the city name and a °C temperature,
 * with night-mode colours. Static fields carry the first page and the city details in, and
 * onCreate reads them. Scrolling to the bottom fetches further pages by city code on a background
 * task. refreshList turns each page into row maps and hands them to the handler, which appends
 * them to the shared list on the UI thread. Tapping a row loads the full article and opens
 * ContentActivity, which gets the same list and a callback that pages in more rows.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotMapActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	public static String url = null;
	/**
	 * First page of results; when it is null at onCreate the list starts empty.
	 */
	public static ResultModel rm = null;
	/**
	 * City code passed to Api.getCityNews3 for every further page.
	 */
	public static String code = null;
	/**
	 * Shown in the header; temp below is shown there with a °C suffix.
	 */
	public static String name = null;
	public static int temp = 0;
	private Button returnBtn = null;
	private ListView listView = null;
	/**
	 * Backing rows for the adapter; the same instance is handed to ContentActivity, so rows
	 * appended later show up there too.
	 */
	private List<Map<String, Object>> list = null;;
	private ExtAdapter adapter = null;
	private View headerView = null;
	private TextView headerTv = null;
	private LinearLayout main = null;
	/**
	 * Starts true, so scrolling fetches nothing until the first page has come through the handler;
	 * it is set true while a fetch runs and false once a page lands or a fetch fails.
	 */
	private boolean isAddRunning = true;
	/**
	 * Number of the last page loaded; it is incremented before each fetch and decremented again if
	 * that fetch fails.
	 */
	private int pageNo = 1;
	/**
	 * Set from each delivered page; once it is true, both onScroll and nextPage stop fetching.
	 */
	private boolean isLastPage = false;
	private FrameLayout titleMain = null;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hot_map_list);
        returnBtn = (Button)findViewById(R.id.back_btn);
        returnBtn.setOnClickListener(this);
        headerView = View.inflate(this, R.layout.hot_map_header, null);
        headerTv = (TextView)headerView.findViewById(R.id.city_name);
        headerTv.setText(name);
        TextView temtv = (TextView)headerView.findViewById(R.id.tem);
        temtv.setText(new StringBuilder().append(temp).append("°C").toString());
        main  = (LinearLayout)findViewById(R.id.main);
        titleMain = (FrameLayout)findViewById(R.id.hot_title_content);
        listView = (ListView)findViewById(R.id.index_hot_listview);
        // The header is added unselectable and takes list position 0, which shifts every row by
        // one; onItemClick subtracts it.
        listView.addHeaderView(headerView, null, false);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        list = new ArrayList<Map<String, Object>>();
		// The keys index_today_time to index_today_t fill the matching TextViews of index_sy_home;
		// hidden_url has no view and is read only when a row is tapped.
		adapter = new ExtAdapter(this
				, list
				, R.layout.index_sy_home
				, new String[] {"index_today_time", "index_today_title","index_today_from","index_today_t"}
				, new int[] {R.id.index_today_time, R.id.index_today_title,R.id.index_today_from,R.id.index_today_t});
		
		listView.setAdapter(adapter);
		// The row whose position equals the reported current position gets a multi-line title and
		// the right image; every other row, and all rows when the reported position is below zero,
		// collapse to one line with the down image.
		adapter.setOnClickViewBinder(R.id.index_today_go, new ExtAdapter.OnClickViewBinder() {
			
			@Override
			public void setViewOnclick(int currentPosition,int postion, View v) {
				ImageView go = (ImageView)v.findViewById(R.id.index_today_go);
				TextView title = (TextView)v.findViewById(R.id.index_today_title);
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
        // Skin and first page are applied after all views above are bound, since both use those
        // fields.
        onChangeSkin();
        if (rm != null) {
        	refreshList(rm);
        }
	}
	
	/**
	 * Only switches to dark colours; the light look comes from the layouts, so nothing is set when
	 * night mode is off.
	 */
	private void onChangeSkin() {
		boolean isNight = Utils.isNightModel(this);
		if (isNight) {
			main.setBackgroundColor(Color.DKGRAY);
			listView.setBackgroundColor(Color.DKGRAY);
			headerView.setBackgroundResource(R.drawable.news_bg_night);
			headerTv.setTextColor(Color.WHITE);
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
		} 
	}
	
	/**
	 * Builds rows from the given page into a fresh local list and posts it with the last-page flag
	 * to the handler, which does the append, so the first page and later pages take the same path.
	 */
	private void refreshList(ResultModel rm) {
		
		Message message = new Message();
		Bundle bundle = new Bundle();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int size = rm.news.length;
		for(int i=0;i<size;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			String time = rm.news[i].getPubTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			Date date = null;
			try {
				date = dateFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
				// A pub time that fails to parse falls back to now, so the item is treated as
				// today's.
				date = now;
			} 
			int m = date.getMonth();
			int d = date.getDate();
			String str = null;
			// Today's news shows the time of day, older news the month and day
			if (date.getYear() == now.getYear() && m == now.getMonth() && d == now.getDate()) {
				// In the yyyy-MM-dd HH:mm:ss text, characters 11 to 16 are HH:mm and 5 to 10 are
				// MM-dd, so today's items show hour:minute and older ones month-day.
				str = time.substring(11, 16);
			} else {
				str = time.substring(5, 10);
			}
			map.put("index_today_time",str);
			map.put("index_today_title", rm.news[i].getTitle());
			map.put("index_today_from","来自:"+rm.news[i].getFrom());
			map.put("index_today_t","时间:"+ rm.news[i].getPubTime());
			// hidden_url keeps the article address for turnToContent.
			map.put("hidden_url", rm.news[i].getUrl());
			list.add(map);
		}
		
		// An empty page always ends paging; otherwise paging ends once pageNo reaches page_count,
		// e.g. pageNo 3 with page_count 3 gives true, pageNo 2 gives false.
		if (size == 0) {
			bundle.putBoolean("isLastPage", true);
		} else {
			bundle.putBoolean("isLastPage", pageNo >= rm.page_count);
		}
		message.obj = list;
		// The layout id serves only as a message tag that handleMessage checks.
		message.what = R.layout.search_result;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		if (returnBtn.equals(v)) {
			this.finish();
		}
	}
	
	/**
	 * Runs on the thread that created the activity, so the shared list and adapter are changed
	 * only there; isAddRunning is cleared last, which reopens paging once the rows are in.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			if (message.what == R.layout.search_result) {
				list.addAll((List<Map<String, Object>>)message.obj);
				Bundle bundle = message.getData();
				isLastPage = bundle.getBoolean("isLastPage");
				adapter.notifyDataSetChanged();
				listView.invalidate();
				isAddRunning = false;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, header counted: first 5, visible 6,
		// total 11 gives 11 == 11 and starts a fetch; the flags stop a second fetch while one runs
		// or after the last page.
		if (firstVisibleItem + visibleItemCount == totalItemCount && view == listView && !isAddRunning && !isLastPage) {
			isAddRunning  = true;
			new JikeAsyncTask<ApiResult<ResultModel>>(this) {
				protected ApiResult<ResultModel> doInBackground() {
					// pageNo is advanced before the request, so page 2 follows the first page;
					// each page asks for 10 rows.
					return Api.getCityNews3(code, ++pageNo, 10);
				}
				
				protected void onPostExec(
						ApiResult<ResultModel> result) {
					// A failed page may be asked for again.
					if (result == null || !result.isSuccess()) {
						isAddRunning = false;
						pageNo--;
					}
					// On success isAddRunning stays true until the handler has appended the rows.
					if (result != null && result.isSuccess()) {
						ResultModel rm = result.data;
						refreshList(rm);
					}else if (result != null && result.info != null){
						Toast.makeText(HotMapActivity.this, result.info, Toast.LENGTH_SHORT).show(); 
					}else {
						Toast.makeText(HotMapActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}	
				}
				
			}.execute();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Minus one undoes the header's slot, so the index matches the list.
		turnToContent(list, position - 1);
	}
	
	private void turnToContent(final List<Map<String, Object>> list, final int index) {
		// Rows without a hidden_url do nothing on tap.
		final String url = (String)list.get(index).get("hidden_url");
		if (url != null && !"".equals(url)) {
			new JikeAsyncTask<ApiResult<NewsContent>>(this) {
				protected ApiResult<NewsContent> doInBackground() {
					return Api.getNewsContent(url);
				}
				protected void onPostExec(ApiResult<NewsContent> result) {
					if (result != null && result.isSuccess()) {
						NewsContent nc = result.data;
						// Hands the article, the shared row list and the tapped index to
						// ContentActivity through its static fields, and resets newsTable to hold
						// only this article under that index, before starting it.
						nc.url = url;
						ContentActivity.nc = nc;
						ContentActivity.list = list;
						ContentActivity.index = index;
						ContentActivity.newsTable.clear();
						ContentActivity.newsTable.put(index, result.data);
						// nextPage repeats the scroll paging with the same flags and pageNo, so
						// rows fetched while ContentActivity is showing are appended to the list
						// it holds.
						ContentActivity.page = new ContentActivity.Page() {
							@Override
							public void nextPage() {
								if (!isAddRunning && !isLastPage) {
									isAddRunning  = true;
									new JikeAsyncTask<ApiResult<ResultModel>>() {
										protected ApiResult<ResultModel> doInBackground() {
											return Api.getCityNews3(code, ++pageNo, 10);
										}
										
										protected void onPostExec(
												ApiResult<ResultModel> result) {
											if (result == null || !result.isSuccess()) {
												isAddRunning = false;
												pageNo--;
											}
											if (result != null && result.isSuccess()) {
												ResultModel rm = result.data;
												refreshList(rm);
											}else if (result != null && result.info != null){
												Toast.makeText(HotMapActivity.this, result.info, Toast.LENGTH_SHORT).show(); 
											}else {
												Toast.makeText(HotMapActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
											}	
										}
										
									}.execute();
								}
							}
							
						};
						startActivity(new Intent(HotMapActivity.this,ContentActivity.class));
					} else if (result != null && result.info != null){
						Toast.makeText(HotMapActivity.this, result.info, Toast.LENGTH_SHORT).show(); 
					}else {
						Toast.makeText(HotMapActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}

}
