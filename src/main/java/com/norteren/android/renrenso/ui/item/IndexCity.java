/*
 * Shows a news list for one of several cities, with the city's name and current weather in a
 * shared header, and lets the user move between cities with arrows or horizontal flings.
 * refreshCities picks the cities from shared preferences or the defaults, then fetches each city's
 * weather on a background thread and hands the header update to the handler. create(index) resets
 * paging and installs the scroll and click listeners; reaching the list end calls refreshList,
 * which loads one page at a time. The page, isRunning, isLastPage and list state is shared by
 * refreshList and the Page callback given to ContentActivity. setHeader must run before toFront,
 * which uses headWeather without a null check.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.jikenews.JikeConstant;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.Region;
import com.norteren.android.renrenso.javabeans.ResultModel;
import com.norteren.jikenews.model.Weather;
import com.norteren.android.renrenso.ui.ContentActivity;
import com.norteren.jikenews.ui.WeatherActivity;
import com.norteren.android.renrenso.ui.view.RefreshView;
import com.norteren.utils.CityHelper;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 城市
 */
public class IndexCity implements IndexChannel, JikeConstant{
	/**
	 * Horizontal flings must travel more than 150 px in X at a speed above 200 px/s; vertical
	 * flings are measured against 50 px but trigger nothing.
	 */
	private static final int FLING_MIN_DISTANCE_X = 150;
	private static final int FLING_MIN_DISTANCE_Y = 50;
	private static final int FLING_MIN_VELOCITY = 200;
	/**
	 * Singleton handed out by getInstance and cleared by onDestroy.
	 */
	private static IndexCity indexCity = null;
	/**
	 * Built once by getDefaultCities and used by refreshCities when any saved city is missing.
	 */
	private static LinkedHashSet<Region> defaultCities = null;
	
	/**
	 * Icon resources indexed by the number getWeaIconNum extracts from a forecast's weather code.
	 */
	public int[] wCodes = {
		R.raw.w0, 
		R.raw.w1, 
		R.raw.w2, 
		R.raw.w3, 
		R.raw.w4, 
		R.raw.w5, 
		R.raw.w6, 
		R.raw.w7, 
		R.raw.w8, 
		R.raw.w9, 
		R.raw.w10, 
		R.raw.w11, 
		R.raw.w12, 
		R.raw.w13, 
		R.raw.w14, 
		R.raw.w15, 
		R.raw.w16, 
		R.raw.w17, 
		R.raw.w18, 
		R.raw.w19, 
		R.raw.w20, 
		R.raw.w21, 
		R.raw.w22, 
		R.raw.w23, 
		R.raw.w24, 
		R.raw.w25
	};
	
	private Context context = null;
	private ViewGroup viewGroup = null;
	private ViewGroup barView = null;
	private ListView listView = null;
	private List<Map<String, Object>> list = null;
	private ExtAdapter adapter = null;
	private RefreshView refreshView = null;
	/**
	 * True while a page request is in flight; the scroll listener and nextPage start no new
	 * request while it is set.
	 */
	private boolean isRunning = false;
	/**
	 * Set once a page returns no items or the page number reaches the server's page_count.
	 */
	private boolean isLastPage = false;
	/**
	 * Last requested page: 0 before any load, raised before each request and lowered again on
	 * failure.
	 */
	private int page = 0;
	final private int PAGE_SIZE = 20;
	
	private GestureDetector mGestureDetector = null;
	
	private Region[] cities = null;
	/**
	 * Parallel to cities; an entry stays null when that city's weather lookup failed.
	 */
	private Weather[] weathers = null;
	
	private int currentCityIndex = 0;
	
	private TextView cityTextView = null;
	private TextView tempTextView = null;
	private ImageView tempImageView = null;
	
	private View headWeather = null;

	
	/**
	 * Builds the views, then loads the cities and applies the skin; the header views do not exist
	 * yet, so onChangeSkin only colours the list here.
	 */
	public IndexCity(Context context) {
		this.context = context;

		viewGroup = (ViewGroup) View.inflate(context, R.layout.index_city, null);
		listView = (ListView) viewGroup.findViewById(R.id.city_news_listview);
		barView = (ViewGroup) View.inflate(context, R.layout.index_bar_item, null);
		
		mGestureDetector  = new GestureDetector(mOnGestureListener);
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means only a recognised horizontal fling
				// consumes the touch; other touches reach the ListView as usual.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		
		refreshView = new RefreshView(context);
		refreshView.setOnClickListener(new RefreshView.OnClickListener() {
			@Override
			public void click(RefreshView refreshView) {
				// A manual refresh restarts at page 1 with clear set, so the old rows are dropped
				// only when the new page arrives.
				isLastPage = false;
				page = 0;
				if(currentCityIndex >= 0 && cities != null && currentCityIndex < cities.length) {
					refreshList(cities[currentCityIndex].getCode(), true);
				}
			}
		});
		
		// The refresh view becomes row 0, so news rows start at list position 1.
		listView.addHeaderView(refreshView);
		
		list = new ArrayList<Map<String,Object>>();
		adapter = new ExtAdapter(context, list, R.layout.index_city_item, new String[]{"index_today_time", "index_today_title", "index_today_from", "index_today_t"}, new int[]{R.id.index_today_time, R.id.index_today_title, R.id.index_today_from, R.id.index_today_t});
		// A row whose position equals currentPosition shows its full title with the right arrow;
		// every other row, and any negative position, shows a single-line title with the down
		// arrow.
		adapter.setOnClickViewBinder(R.id.index_today_go, new ExtAdapter.OnClickViewBinder() {
			
			@Override
			public void setViewOnclick(int currentPosition, int postion, View v) {
				ImageView go = (ImageView) v.findViewById(R.id.index_today_go);
				TextView title = (TextView) v.findViewById(R.id.index_today_title);
				if(postion > -1) {
					if(currentPosition == postion) {
						title.setSingleLine(false);
						go.setImageResource(R.drawable.right);
					}else {
						title.setSingleLine(true);
						go.setImageResource(R.drawable.down);
					}
				}else {
					title.setSingleLine(true);
					go.setImageResource(R.drawable.down);
				}
			}
		});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		refreshCities();
		onChangeSkin();
	}
	
	/**
	 * Takes the number before the first '-', or the whole string when there is none; for example
	 * "7-12" gives 7, "3" gives 3 and "abc" gives 0.
	 */
	private int getWeaIconNum(String t) {
		int i = t.indexOf('-');
		int n = 0;// 无法解析时默认为0
		if(i == -1) {
			try {
				n =  Integer.parseInt(t);
			} catch (NumberFormatException e) {
				n = 0;
			}
		}else {
			// 取"-"号前面的部分作为天气编号
			try {
				n = Integer.parseInt(t.substring(0, i));
			} catch (NumberFormatException e) {
				n = 0;
			}
		}
		return n ;
	}
	
	/**
	 * Reads four province/child index pairs. If any of them is -1, the whole array is replaced by
	 * the defaults; otherwise each pair selects regions[p].getChildren()[c].
	 */
	public void refreshCities() {
		Region[] regions = CityHelper.getRegions(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int l = 4;
		cities = new Region[l];
		int[] ps = new int[l];
		int[] cs = new int[l];
		
		for(int i=0;i<l;i++) {
			ps[i] = sp.getInt(P_KEYS[i], -1);
			cs[i] = sp.getInt(C_KEYS[i], -1);
			if(ps[i] == -1 || cs[i] == -1) {
				cities = defaultCities.toArray(new Region[]{});
				break;
			}
			cities[i] = regions[ps[i]].getChildren()[cs[i]];
		}
		currentCityIndex = 0;
		// The per-city weather calls run off the calling thread; the result reaches the UI through
		// the handler.
		new Thread() {
			@Override
			public void run() {
				refreshWeathers();
			}
		}.start();
	}
	
	/**
	 * Replaces weathers with a new array the size of cities. On each success the label becomes the
	 * alias, or the name if the alias is empty, or otherwise stays as returned. Message 0 is sent
	 * once after all cities have been tried.
	 */
	private void refreshWeathers() {
		if(cities != null) {
			weathers = new Weather[cities.length];
			for(int i=0;i<cities.length;i++){
				if(cities[i] != null) {
					String code = cities[i].getWeaCode();
					ApiResult<Weather> apiResult = Api.getWeather(code);
					if(apiResult.isSuccess()) {
						weathers[i] = apiResult.data;
						String name = cities[i].getAlilas();
						if(TextUtils.isEmpty(name)) {
							name = cities[i].getName();
							if(!TextUtils.isEmpty(name)) {
								weathers[i].city = name;
							}
						}else {
							weathers[i].city = name;
						}
					}
				}
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created with no looper argument, so it runs messages on the looper of the thread that built
	 * this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				// Shows the first forecast entry of the current city or clears the header;
				// exceptions while updating are printed and ignored.
				if(weathers != null && currentCityIndex >= 0 && currentCityIndex < weathers.length) {
					try {
						if(weathers[currentCityIndex] != null) {
							Weather.Wea wea = weathers[currentCityIndex].weas[0];
							tempTextView.setText(wea.tem);
							tempImageView.setImageResource(wCodes[getWeaIconNum(wea.weaCode)]);
						}else {
							tempTextView.setText("");
							tempImageView.setImageDrawable(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break; 
			}
		};
	};
	
	/**
	 * Ignores an index outside cities or pointing at a null city. Otherwise it empties the list
	 * and resets paging before the listeners are set.
	 */
	public void create(int index) {
		if(index >= 0 && cities != null && index < cities.length && cities[index] != null) {
			if(list != null) {
				list.clear();
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			currentCityIndex = index;
			isRunning = false;
			isLastPage = false;
			page = 0;
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					// With only the header row left after clearing, first plus visible equals
					// total, so the first onScroll report requests page 1; later reports load the
					// next page at the bottom.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !isLastPage && !isRunning) { 
						refreshList(cities[currentCityIndex].getCode(), false);
					}
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						if(parent == listView) {
							// Subtracts 1 for the refresh header row; the exception from tapping
							// the header itself (index -1) is swallowed.
							turnToContent(list, position - 1);
						}
					} catch (Exception e) {
					}
				}
			});
			
			if(cityTextView != null) {
				String s = cities[currentCityIndex].getAlilas();
				if(TextUtils.isEmpty(s)) {
					s = cities[currentCityIndex].getName();
				}
				cityTextView.setText(s);
				// Message 0 redraws the weather for the newly selected city from the weathers
				// already fetched.
				handler.sendEmptyMessage(0);
			}
			onChangeSkin();
		}
	}
	
	/**
	 * Loads the article behind a row's hidden_url and opens ContentActivity. The activity receives
	 * its data through static fields, including this same list, so rows added later by nextPage
	 * show up there.
	 */
	private void turnToContent(final List<Map<String, Object>> list, final int index) {
		final String url = (String) list.get(index).get("hidden_url");
		if(url != null && !"".equals(url)) {
			new JikeAsyncTask<ApiResult<NewsContent>>(context) {
				@Override
				protected ApiResult<NewsContent> doInBackground() {
					return Api.getNewsContent(url);
				}

				@Override
				protected void onPostExec(ApiResult<NewsContent> result) {
					if(result != null && result.isSuccess()) {
						ContentActivity.nc = result.data;
						ContentActivity.list = list;
						ContentActivity.index = index;
						ContentActivity.newsTable.clear();
						ContentActivity.newsTable.put(index, result.data);
						
						// Lets ContentActivity load more rows. It shares page, isRunning and
						// isLastPage with the scroll listener, so both paths advance the same page
						// counter.
						ContentActivity.page = new ContentActivity.Page() {
							@Override
							public void nextPage() {
								if(!isLastPage && !isRunning) {
									isRunning = true;
									page ++;
									
									new JikeAsyncTask<ApiResult<ResultModel>>() {
										@Override
										protected ApiResult<ResultModel> doInBackground() {
											return Api.getCityNews3(cities[currentCityIndex].getCode(), page, PAGE_SIZE);
										}

										@Override
										protected void onPostExec(final ApiResult<ResultModel> result) {
											if(result != null && result.isSuccess()) {
												ResultModel rm = result.data;
												int size = rm.news.length;
												for(int i=0;i<size;i++){
													Map<String, Object> map = new HashMap<String, Object>();
													String time = rm.news[i].getPubTime();
													SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													Date data = new Date();
													try {
														// On a parse failure data keeps the current time, so
														// the row takes the same-day branch.
														data = dateFormat.parse(time); 
													} catch (ParseException e) {
														e.printStackTrace();
													}
													Date now = new Date();
													int m = data.getMonth();
													int d = data.getDate();
													String str = "";
													// Year, month and day are compared. A matching time
													// shows "HH:mm" (characters 11–15 of
													// "yyyy-MM-dd HH:mm:ss"); any other shows "MM-dd"
													// (characters 5–9).
													if(data.getYear() == now.getYear() && m == now.getMonth() && d == now.getDate()) {
														str = time.substring(11, 16);
													}else {
														str = time.substring(5, 10);
													}
													map.put("index_today_time", str);
													map.put("index_today_title", rm.news[i].getTitle());
													map.put("index_today_from", "来自:" + rm.news[i].getFrom());
													map.put("index_today_t", "时间:"+time);
													map.put("hidden_url", rm.news[i].getUrl());
													list.add(map);
												}
												// 最后一页
												isLastPage = (size == 0) ? true : page >= rm.page_count;
												adapter.notifyDataSetChanged();
												// isRunning is cleared in a posted runnable so the
												// list lays out the new rows first; onScroll calls
												// made during that layout still see a load running
												// and start no second request.
												listView.post(new Runnable() {
													@Override
													public void run() {
														isRunning = false;
													}
												});
											}else {
												// Undoing the increment lets the next attempt ask
												// for the same page again.
												page--;
												isRunning = false;
												if(result != null && result.info != null) {
													Toast.makeText(context, result.info, Toast.LENGTH_SHORT).show();
												}else {
													Toast.makeText(context, "检查网络连接", Toast.LENGTH_SHORT).show();
												}
											}
										}
									}.execute();
								}
							}
						};
						Intent intent = new Intent(context, ContentActivity.class);
						context.startActivity(intent);  
					}else {
						if(result != null && result.info != null) {
							Toast.makeText(context, result.info, Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, "检查网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * isRunning and page are updated before the task starts. The background call reads the page
	 * field when it runs, and the result is kept only if cityCode is still the shown city.
	 */
	private void refreshList(final String cityCode, final boolean clear) {
		isRunning = true;
		page++;
		new JikeAsyncTask<ApiResult<ResultModel>>(context) {
			@Override
			protected ApiResult<ResultModel> doInBackground() {
				return Api.getCityNews3(cityCode, page, PAGE_SIZE);
			}

			@Override
			protected void onPostExec(final ApiResult<ResultModel> result) {
				// A page of a city no longer shown is dropped; the shown city's load goes on.
				if(!cityCode.equals(cities[currentCityIndex].getCode())) {
					// The shown city's state is left untouched, because create has already reset
					// page and isRunning for it.
					return;
				}
				if(result != null && result.isSuccess()) {
					ResultModel rm = result.data;
					if(clear) {
						// Clearing happens only on success, so a failed refresh keeps the old rows
						// on screen.
						list.clear();
					}
					int size = rm.news.length;
					for(int i=0;i<size;i++){
						Map<String, Object> map = new HashMap<String, Object>();
						String time = rm.news[i].getPubTime();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date data = new Date();
						try {
							data = dateFormat.parse(time); 
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Date now = new Date();
						int m = data.getMonth();
						int d = data.getDate();
						String str = "";
						if(data.getYear() == now.getYear() && m == now.getMonth() && d == now.getDate()) {
							str = time.substring(11, 16);
						}else {
							str = time.substring(5, 10);
						}
						map.put("index_today_time", str);
						map.put("index_today_title", rm.news[i].getTitle());
						map.put("index_today_from", "来自:" + rm.news[i].getFrom());
						map.put("index_today_t", "时间:"+time);
						map.put("hidden_url", rm.news[i].getUrl());
						list.add(map);
					}
					// 最后一页
					isLastPage = (size == 0) ? true : page >= rm.page_count;
					adapter.notifyDataSetChanged();
					listView.post(new Runnable() {
						@Override
						public void run() {
							isRunning = false;
						}
					});
					if(page == 1) {
						// On the first page, the view scrolls to row 1, the first news item,
						// leaving the refresh header above the top.
						listView.setSelection(1);
					}
				}else {
					// The failed page may be asked for again.
					page--;
					isRunning = false;
					if(result != null && result.info != null) {
						Toast.makeText(context, result.info, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "检查网络连接", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * 获取单例。
	 */
	public static IndexChannel getInstance(Context context) {
		// The defaults are built before the constructor runs, because its refreshCities call may
		// fall back on them. The context is used only when the first instance is built.
		getDefaultCities(context);
		if (indexCity == null) {
			indexCity = new IndexCity(context);
		}
		return indexCity;
	}
	
	/**
	 * Adds children of fixed region indices in insertion order; Region equality decides whether
	 * any of them collapse. If regions is null, the set stays empty and, being non-null, is not
	 * rebuilt later.
	 */
	public static LinkedHashSet<Region> getDefaultCities(Context context) {
		if (defaultCities == null) {
			defaultCities = new LinkedHashSet<Region>();
			Region[] regions = CityHelper.getRegions(context);
			if(regions != null) {
				defaultCities.add(regions[0].getChildren()[0]);
				defaultCities.add(regions[8].getChildren()[0]);
				defaultCities.add(regions[18].getChildren()[20]);
				defaultCities.add(regions[9].getChildren()[12]);
				if(defaultCities.size() > 4) {
					defaultCities.remove(regions[9].getChildren()[12]);
				}
			}
		}
		return defaultCities;
	}

	@Override
	public ViewGroup getView() {
		return viewGroup;
	}

	@Override
	public void toFront() {
		// Also marks the tab as selected and reloads the current city through create, which
		// refetches page 1.
		viewGroup.bringToFront();
		barView.setSelected(true);
		create(currentCityIndex);
		headWeather.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void toBack() {
		// Listeners are detached and rows dropped while the channel is hidden; create installs
		// them again.
		listView.setOnScrollListener(null);
		listView.setOnItemClickListener(null);
		list.clear();
		adapter.notifyDataSetChanged();
		if(headWeather != null) {
			headWeather.setOnClickListener(null);
		}
	}
	

	@Override
	public void onDestroy() {
		toBack();
		// Dropping the singleton makes the next getInstance build a fresh instance.
		indexCity = null;
	}

	@Override
	public void onChangeSkin() {
		refreshView.onChangeSkin();// 刷新刷新按钮
		
		// Night mode uses a dark-grey list with white header text; day mode uses white with
		// dark-grey text. The adapter then re-reads its own skin.
		boolean isNight = Utils.isNightModel(context);
		if(isNight) {
			listView.setBackgroundColor(Color.DKGRAY);
			if(cityTextView != null) {
				cityTextView.setTextColor(Color.WHITE);
			}
			if(tempTextView != null) {
				tempTextView.setTextColor(Color.WHITE);
			}
		}else {
			listView.setBackgroundColor(Color.WHITE);
			if(cityTextView != null) {
				cityTextView.setTextColor(0xFF333333);
			}
			if(tempTextView != null) {
				tempTextView.setTextColor(0xFF333333);
			}
		}
		// 刷新
		if(adapter != null) {
			adapter.readSkin();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public ViewGroup getBarView(View.OnTouchListener onTouchListener) {
		TextView tv = (TextView) barView.findViewById(R.id.bar_item);
		tv.setText("城市");
		tv.setBackgroundResource(R.drawable.toolbar_md_selector);
		if(onTouchListener != null) {
			tv.setOnTouchListener(onTouchListener);
		}
		// The tag lets code that holds only the tab view reach this channel.
		tv.setTag(this);
		return barView;
	}
	
	/**
	 * Fills the three header slots: the left arrow shows the previous city, the weather block
	 * opens WeatherActivity, and the right arrow shows the next city.
	 */
	@Override
	public void setHeader(ViewGroup header) {
		LinearLayout left = (LinearLayout) header.findViewById(R.id.head_left);
		left.removeAllViews();
		ImageView leftImg = new ImageView(context);
		leftImg.setImageResource(R.drawable.city_left);
		left.addView(leftImg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flingLeft();
			}
		});

		LinearLayout center = (LinearLayout) header.findViewById(R.id.head_center);
		center.removeAllViews();
		// Because a root is passed, inflate attaches the layout to center and returns center
		// itself. headWeather is therefore the center container, and the lookups below search
		// inside it.
		headWeather = View.inflate(context, R.layout.head_weather, center);
		
		cityTextView = (TextView) headWeather.findViewById(R.id.city);
		tempTextView = (TextView) headWeather.findViewById(R.id.temp);
		tempImageView = (ImageView) headWeather.findViewById(R.id.wea_icon);
		((LinearLayout.LayoutParams)headWeather.getLayoutParams()).gravity = Gravity.CENTER;
		headWeather.setOnClickListener(listener);
		
		LinearLayout right = (LinearLayout) header.findViewById(R.id.head_right);
		right.removeAllViews();
		ImageView rightImg = new ImageView(context);
		rightImg.setImageResource(R.drawable.city_right);
		right.addView(rightImg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flingRight();
			}
		});
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * Wraps around: with four cities, moving left from index 0 goes to index 3. Nothing happens
	 * with a single city.
	 */
	private void flingLeft() {
		if(cities != null && cities.length > 1) {
			currentCityIndex--;
			if(currentCityIndex < 0) {
				currentCityIndex = cities.length - 1;
			}
			create(currentCityIndex);
		}
	}

	/**
	 * Wraps around: with four cities, moving right from index 3 goes back to 0.
	 */
	private void flingRight() {
		if(cities != null && cities.length > 1) {
			currentCityIndex++;
			if(currentCityIndex >= cities.length) {
				currentCityIndex = 0;
			}
			create(currentCityIndex);
		}
	}
	/**
	 * Passes the whole weathers array and the current index to WeatherActivity through static
	 * fields before starting it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, WeatherActivity.class);
			WeatherActivity.weathers = weathers;
			WeatherActivity.currentCityIndex = currentCityIndex;
			context.startActivity(intent);
		}
	};
	
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {}

		// Finger movement decides the direction: going from x=400 to x=200 at 800 px/s gives a
		// drop of 200, above 150, and calls flingLeft. Only horizontal flings return true;
		// exceptions, such as from a null start event, are printed and the fling is ignored.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					// Fling left
					flingLeft();
					return true;
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					// Fling right
					flingRight();
					return true;
				} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE_Y && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					// Fling up
					
				} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE_Y && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					// Fling down
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

}
