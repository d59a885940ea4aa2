/*
 * Shows hot areas both as a map overlay and as a list of temperature and name rows, with tabs for
 * the whole country and four provinces chosen in preferences. getInstance keeps one shared
 * instance, and init reads the areas from the map.xml asset. createMap runs on each tab touch and
 * on toFront: it centers the map on the tab's area and asks for that area's hot points. HotThread
 * runs the request through an async task, stores the answer in hotGeoPoints and sends message 0 to
 * the handler, which swaps in a new HotOverlay and rebuilds the rows. A zoom change asks again,
 * through moveByLatLng, for the box the map shows.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.Region;
import com.norteren.utils.CityHelper;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.jikenews.asynctask.impl.HotAreaAsyncTast;
import com.norteren.jikenews.model.HotArea;
import com.norteren.utils.Utils;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OnZoomChangeListener;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.Projection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndexMap implements IndexChannel
{
	private Context context = null;
	private ViewGroup viewGroup = null;
	private ViewGroup barView = null;
	private MapView mapView = null;
	private MapController mapController = null;
	private List<Overlay> overlays = null;
	/**
	 * The overlay drawn for the current hotGeoPoints; the handler destroys it and builds a new one
	 * each time a non-empty answer arrives.
	 */
	private HotOverlay hotOverlay = null;
	/**
	 * Last answer from HotThread, or null after a failed request; index i is both the i-th overlay
	 * point and the i-th list row.
	 */
	private HotOverlay.HotGeoPoint[] hotGeoPoints = null;
	/**
	 * Holds an index into tabId and areas, not a view id; createMap reads it to deselect the old
	 * tab before selecting the new one.
	 */
	private int currentTabId = 0;
	/**
	 * Slot 0 holds the first area in map.xml, and slots 1 to 4 hold the areas picked by the
	 * custom_0 to custom_3 preferences, one slot per entry of tabId.
	 */
	private Area[] areas = new Area[5];
	private ListView listView = null;
	private List<Map<String, Object>> list = null;
	private ExtAdapter adapter = null;
	TextView headerTextView;
	
	/**
	 * View ids of the five tabs; a tab's position in this array is also its index in areas.
	 */
	public static final int[] tabId = { R.id.china, R.id.custom_1, R.id.custom_2, R.id.custom_3, R.id.custom_4 };
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (hotOverlay != null && hotGeoPoints != null)
			{
				// Row positions match hotGeoPoints indexes, because the handler builds the list
				// rows in the same order as the array. An empty answer keeps the old rows but not
				// their points, so a position past the array does nothing.
				if(position < hotGeoPoints.length && hotGeoPoints[position] != null)
				{
					hotOverlay.showResult(hotGeoPoints[position]);
				}
			}
		}
	};
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (msg.what == 0)
				{
					// A failed request leaves hotGeoPoints null and an empty one leaves it empty,
					// and both skip the rebuild, so the old overlay stays on the map.
					if (hotGeoPoints != null && hotGeoPoints.length > 0)
					{
						clearOverlay();
						if(hotOverlay != null)
						{
							// clearOverlay has already removed the old overlay from the map's
							// list; here it is destroyed before the field is replaced.
							hotOverlay.onDestroy();
						}
						
						hotOverlay = new HotOverlay(context, hotGeoPoints);
						// The new overlay takes the current check box states, so a refresh keeps
						// the name and temperature choices.
						hotOverlay.setShowHot(cityHotBtn.isChecked());
						hotOverlay.setShowName(cityNameBtn.isChecked());
						overlays.add(hotOverlay);
						// toBack may have let the map go; the rows are rebuilt all the same.
						if (mapView != null)
							mapView.invalidate();
						
						list.clear();
						for (int i = 0; i < hotGeoPoints.length; i++)
						{
							Map<String, Object> map = new HashMap<String, Object>();
							// The row text is the hot value with a degree-Celsius suffix, so a hot
							// of 23 shows as 23°C.
							map.put("hot", (hotGeoPoints[i].hot + "\u00B0C"));
							map.put("city", hotGeoPoints[i].alilas);
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					}
				}
				else if (msg.what == 1 && mapView != null)
				{
					mapView.invalidate();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		};
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				// Only the finger-up action switches tabs; Utils.indexOf gives -1 for a view whose
				// id is not in tabId, and that view is ignored.
				case MotionEvent.ACTION_UP:
					int id = v.getId();
					int index = Utils.indexOf(tabId, id);
					if (index > -1)
					{
						createMap(index);
					}
			}
			// Returning false leaves the touch to the tab view's own handling.
			return false;
		}
	};
	
	/**
	 * Private, so instances come only from getInstance. Builds the list, its adapter and the three
	 * check boxes, then reads the areas through init before any map exists.
	 */
	private IndexMap(Context context)
	{
		this.context = context;
		viewGroup = (ViewGroup) View.inflate(context, R.layout.index_map, null);
		listView = (ListView) viewGroup.findViewById(R.id.hot_city_list);
		list = new ArrayList<Map<String, Object>>();
		// The adapter binds each row map's hot and city keys to the R.id.hot and R.id.city views,
		// in that order.
		adapter = new ExtAdapter(context, list, R.layout.hot_map_item, new String[] { "hot", "city" }, new int[] { R.id.hot, R.id.city });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		cityNameBtn = (CheckBox) viewGroup.findViewById(R.id.city_name);
		cityNameBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (hotOverlay != null)
				{
					hotOverlay.setShowName(isChecked);
					if (mapView != null && overlays != null)
					{
						// Clearing and then re-adding the same overlay runs its resetDraw first,
						// so it is drawn afresh with the new flag.
						clearOverlay();
						overlays.add(hotOverlay);
						mapView.invalidate();
					}
				}
			}
		});
		cityHotBtn = (CheckBox) viewGroup.findViewById(R.id.city_hot);
		cityHotBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (hotOverlay != null)
				{
					hotOverlay.setShowHot(isChecked);
					if (mapView != null && overlays != null)
					{
						// Same reset and redraw as for the name box, this time with the
						// temperature flag.
						clearOverlay();
						overlays.add(hotOverlay);
						mapView.invalidate();
					}
				}
			}
		});
		cityMapBtn = (CheckBox) viewGroup.findViewById(R.id.city_map);
		cityMapBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked shows the map and its two display boxes. Unchecked shows the list and
				// hides the boxes with INVISIBLE, which keeps their layout space, while the map is
				// hidden with GONE.
				if (isChecked)
				{
					mapView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					cityNameBtn.setVisibility(View.VISIBLE);
					cityHotBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					mapView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					cityNameBtn.setVisibility(View.INVISIBLE);
					cityHotBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		barView = (ViewGroup) View.inflate(context, R.layout.index_bar_item, null);
		
		init();
		
		// The scroll starts at offset 0, so only the right arrow shows at first.
		viewGroup.findViewById(R.id.rb_left).setVisibility(View.GONE);
		viewGroup.findViewById(R.id.rb_horizontalScrollView).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				HorizontalScrollView hsv = (HorizontalScrollView) v;
				int off = hsv.getScrollX();
				// Arrows follow the scroll offset at touch time: at 0 only the right one shows,
				// and at the end, where visible width plus offset equals the child's width, only
				// the left one shows; for example, a 480-wide view over an 800-wide row is at the
				// end at offset 320.
				if (off == 0)
				{
					viewGroup.findViewById(R.id.rb_left).setVisibility(View.GONE);
					viewGroup.findViewById(R.id.rb_right).setVisibility(View.VISIBLE);
				}
				else if (hsv.getWidth() + off == hsv.getChildAt(0).getWidth())
				{
					viewGroup.findViewById(R.id.rb_left).setVisibility(View.VISIBLE);
					viewGroup.findViewById(R.id.rb_right).setVisibility(View.GONE);
				}
				else
				{
					viewGroup.findViewById(R.id.rb_left).setVisibility(View.VISIBLE);
					viewGroup.findViewById(R.id.rb_right).setVisibility(View.VISIBLE);
				}
				// Returning false lets the scroll view still scroll on the touch.
				return false;
			}
		});
	}
	
	/**
	 * Sets up the map view on every call, centers it on areas[index], marks that tab selected and
	 * asks for the area's hot points. index must be 0 to 4, and init must have filled that slot.
	 */
	private void createMap(int index)
	{
		mapView = (MapView) viewGroup.findViewById(R.id.main_map);
		mapController = mapView.getController();
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapView.setAnimationCacheEnabled(false);
		overlays = mapView.getOverlays();
		// Overlays left from the previous tab are reset and removed before the new request.
		clearOverlay();
		
		mapView.setOnZoomChangeListener(new OnZoomChangeListener()
		{
			@Override
			public void onZoomChanged(int newZoom)
			{
				// Each zoom change drops the overlays and asks, with the wait display shown, for
				// the box now on screen.
				clearOverlay();
				moveByLatLng(true);
			}
		});
		
		Area area = areas[index];
		GeoPoint geoPoint = new GeoPoint(area.latE6, area.lngE6);
		mapController.setCenter(geoPoint);
		mapController.setZoom(area.zoom);
		mapController.animateTo(geoPoint);
		
		for (int i = 0; i < tabId.length; i++)
		{
			TextView tv = (TextView) viewGroup.findViewById(tabId[i]);
			tv.setId(tabId[i]);
			tv.setOnTouchListener(onTouchListener);
			// Tab 0 keeps the text from the layout; tabs 1 to 4 show their area names.
			if (i > 0)
			{
				tv.setText(areas[i].name);
			}
			// The old tab is deselected first and the new one selected after, so when both are the
			// same tab it ends up selected.
			if (currentTabId == i)
			{
				tv.setSelected(false);
			}
			if (index == i)
			{
				tv.setSelected(true);
			}
		}
		
		currentTabId = index;
		
		// Tab 0 asks with code "0" for the whole country. Other tabs look up their province by
		// name, and if none matches no request is made and the previous points stay.
		if (index == 0)
		{
			new HotThread("0").start(true);
		}
		else
		{
			Region province = CityHelper.getProvinceByName(areas[index].name, context);
			if (province != null)
			{
				new HotThread(province.getCode()).start(true);
			}
		}
		
		onChangeSkin();
	}
	
	/**
	 * The one shared instance, holding the first context given; onDestroy sets it back to null.
	 */
	private static IndexMap indexMap = null;
	
	public static IndexChannel getInstance(Context context)
	{
		if (indexMap == null)
		{
			indexMap = new IndexMap(context);
		}
		return indexMap;
	}
	
	public void init()
	{
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// Preference values are zero-based positions among the entries after the first, with
			// defaults 0 to 3. Each must be below the entry count minus one, or the array lookup
			// below throws.
			int custom_0 = sp.getInt("custom_0", 0);
			int custom_1 = sp.getInt("custom_1", 1);
			int custom_2 = sp.getInt("custom_2", 2);
			int custom_3 = sp.getInt("custom_3", 3);
			
			// A LinkedHashMap keeps the file's order, so entry 0 is the first country or province
			// tag; a repeated name replaces the earlier area but keeps its place.
			HashMap<String, Area> hashMap = new LinkedHashMap<String, Area>(35);
			
			InputStream in = context.getAssets().open("map.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "utf-8");
			int type = parser.getEventType();
			
			String name = null;
			int lng = 0;
			int lat = 0;
			int zoom = 0;
			
			while (type != XmlPullParser.END_DOCUMENT)
			{
				switch (type)
				{
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						// Country and province tags are read the same way; all other tags are
						// passed over.
						if ("country".equals(tagName))
						{
							name = parser.getAttributeValue(null, "name");
							// A missing or non-numeric lng, lat or zoom attribute makes parseInt
							// throw, and that exception is not among those caught below.
							lng = Integer.parseInt(parser.getAttributeValue(null, "lng"));
							lat = Integer.parseInt(parser.getAttributeValue(null, "lat"));
							zoom = Integer.parseInt(parser.getAttributeValue(null, "zoom"));
							hashMap.put(name, new Area(name, lng, lat, zoom));
						}
						else if ("province".equals(tagName))
						{
							name = parser.getAttributeValue(null, "name");
							lng = Integer.parseInt(parser.getAttributeValue(null, "lng"));
							lat = Integer.parseInt(parser.getAttributeValue(null, "lat"));
							zoom = Integer.parseInt(parser.getAttributeValue(null, "zoom"));
							hashMap.put(name, new Area(name, lng, lat, zoom));
						}
						break;
				}
				type = parser.next();
			}
			in.close();
			// With the defaults 0 to 3, slots 1 to 4 get entries 1 to 4; a custom_0 of 5 would put
			// entry 6 in slot 1.
			Area[] areas = hashMap.values().toArray(new Area[] {});
			this.areas[0] = areas[0];
			this.areas[1] = areas[custom_0 + 1];
			this.areas[2] = areas[custom_1 + 1];
			this.areas[3] = areas[custom_2 + 1];
			this.areas[4] = areas[custom_3 + 1];
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for hot points inside the box the map shows now, by projecting the top-left pixel and
	 * the bottom-right pixel to geo points. It needs the shared instance and its map, as they are
	 * after createMap.
	 */
	public static void moveByLatLng(boolean isShowWait)
	{
		Projection projection = indexMap.mapView.getProjection();
		GeoPoint gp0 = projection.fromPixels(0, 0);
		GeoPoint gp1 = projection.fromPixels(indexMap.mapView.getWidth(), indexMap.mapView.getHeight());
		indexMap.new HotThread(gp0.getLatitudeE6(), gp0.getLongitudeE6(), gp1.getLatitudeE6(), gp1.getLongitudeE6()).start(isShowWait);
	}
	
	/**
	 * Same box request, without the wait display.
	 */
	public static void moveByLatLng()
	{
		moveByLatLng(false);
	}
	
	/**
	 * Runs resetDraw on each HotOverlay in the map's overlay list, then empties the list;
	 * createMap must have set overlays first.
	 */
	private void clearOverlay()
	{
		for (Overlay overlay : overlays)
		{
			if (overlay instanceof HotOverlay)
			{
				((HotOverlay) overlay).resetDraw();
			}
		}
		overlays.clear();
	}
	
	/**
	 * Not a Thread: start stores the wait flag, and run starts a JikeAsyncTask at once. style 0
	 * asks by region code and style 1 by a corner box.
	 */
	private class HotThread
	{
		private int lat0, lng0, lat1, lng1;
		
		private String code;
		
		private int style = 0;
		
		private boolean isShowWait = false;
		
		public HotThread(String code)
		{
			style = 0;
			this.code = code;
		}
		
		public HotThread(int lat0, int lng0, int lat1, int lng1)
		{
			style = 1;
			this.lat0 = lat0;
			this.lng0 = lng0;
			this.lat1 = lat1;
			this.lng1 = lng1;
		}
		
		public void start(boolean isShowWait)
		{
			this.isShowWait = isShowWait;
			run();
		}
		
		public void run()
		{
			new JikeAsyncTask<ApiResult<HotOverlay.HotGeoPoint[]>>(context, isShowWait)
			{
				protected ApiResult<HotOverlay.HotGeoPoint[]> doInBackground()
				{
					ApiResult<HotOverlay.HotGeoPoint[]> apiResult = null;
					if (style == 0)
					{
						apiResult = hot(code);
					}
					else if (style == 1)
					{
						// l takes a longitude and b a latitude. The first point is the left edge
						// with the bottom latitude and the second the right edge with the top one:
						// lng0 116000000, lat0 40000000, lng1 117000000 and lat1 39000000 give
						// [{l:116000000,b:39000000},{l:117000000,b:40000000}].
						apiResult = hot("[{l:" + lng0 + ",b:" + lat1 + "},{l:" + lng1 + ",b:" + lat0 + "}]");
					}
					return apiResult;
				}
				
				protected void onPostExec(ApiResult<HotOverlay.HotGeoPoint[]> result)
				{
					if (result != null && result.isSuccess())
					{
						// Only a successful result is stored; anything else sets null, which the
						// handler treats as nothing to show.
						hotGeoPoints = result.data;
					}
					else
					{
						hotGeoPoints = null;
					}
					Message message = new Message();
					message.what = 0;
					// The overlay and the rows change only in the handler, which runs on the
					// thread that created this instance.
					handler.sendMessage(message);
				};
			}.execute();
		}
	}
	
	/**
	 * The hot areas of a region code ("0" for the country) or of a box of two corners, through
	 * the program's HotAreaAsyncTast, as the overlay's points.
	 */
	private ApiResult<HotOverlay.HotGeoPoint[]> hot(String area)
	{
		// doInBackground is called directly, so the request runs inside this call, which is itself
		// the outer task's doInBackground.
		ApiResult<HotArea[]> result = new HotAreaAsyncTast(context, area)
		{
			protected void onPostExec(ApiResult<HotArea[]> t)
			{
			}
		}.doInBackground();
		if (!result.isSuccess())
		{
			return ApiResult.getErrResult(result.getMessage());
		}
		HotArea[] areas = result.getResult();
		// One point per hot area, in the same order, which is also the order of the list rows.
		HotOverlay.HotGeoPoint[] points = new HotOverlay.HotGeoPoint[areas.length];
		for (int i = 0; i < areas.length; i++)
		{
			points[i] = new HotOverlay.HotGeoPoint(areas[i].name, areas[i].alilas, areas[i].code, areas[i].pcode, areas[i].b, areas[i].l, areas[i].hot);
		}
		return ApiResult.getApiResult(points);
	}
	
	private CheckBox cityNameBtn;
	private CheckBox cityHotBtn;
	private CheckBox cityMapBtn;
	
	/**
	 * Destroys the overlay, clears the overlay list and drops the map view and controller; the
	 * next createMap looks the map view up again. Does nothing once the map is already dropped.
	 */
	@Override
	public void toBack()
	{
		if (mapView != null)
		{
			if(hotOverlay != null)
			{
				hotOverlay.onDestroy();
			}
			clearOverlay();
			
			mapController = null;
			mapView = null;
		}
	}

	/**
	 * Resets the overlay's drawing on any key and returns false, so it never reports the key as
	 * handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (hotOverlay != null)
		{
			hotOverlay.resetDraw();
		}
		
		return false;
	}

	/**
	 * Each time the channel comes to the front, it starts again on the country tab and asks for
	 * its points anew.
	 */
	@Override
	public void toFront()
	{
		viewGroup.bringToFront();
		barView.setSelected(true);
		createMap(0);
	}

	@Override
	public ViewGroup getView()
	{
		return viewGroup;
	}

	/**
	 * After this, getInstance builds a new instance and runs init again.
	 */
	@Override
	public void onDestroy()
	{
		toBack();
		indexMap = null;
	}

	/**
	 * Colors the list, the background and the header title for night or day, then has the adapter
	 * reread the skin and redraw its rows; headerTextView stays null until setHeader runs.
	 */
	@Override
	public void onChangeSkin()
	{
		boolean isNight = Utils.isNightModel(context);
		if(isNight)
		{
			listView.setBackgroundColor(Color.DKGRAY);
			viewGroup.setBackgroundColor(Color.GRAY);
			
			if(headerTextView != null)
			{
				headerTextView.setTextColor(Color.WHITE);
			}
		}
		else
		{
			listView.setBackgroundColor(Color.WHITE);
			viewGroup.setBackgroundColor(Color.WHITE);
			if(headerTextView != null)
			{
				headerTextView.setTextColor(0xFF333333);
			}
		}
		if (adapter != null)
		{
			adapter.readSkin();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Labels and styles the bar item, adds the touch listener only when one is given, and tags the
	 * text view with this channel.
	 */
	@Override
	public ViewGroup getBarView(View.OnTouchListener onTouchListener)
	{
		TextView tv = (TextView) barView.findViewById(R.id.bar_item);
		tv.setText("热区");
		tv.setBackgroundResource(R.drawable.toolbar_cj_selector);
		
		if(onTouchListener != null)
		{
			tv.setOnTouchListener(onTouchListener);
		}
		
		tv.setTag(this);
		return barView;
	}

	/**
	 * Replaces the header's three slots: a search button on the left, a title in the center, and
	 * on the right a second search button set INVISIBLE, which keeps its space without showing.
	 */
	@Override
	public void setHeader(ViewGroup header)
	{
		
		LinearLayout left = (LinearLayout) header.findViewById(R.id.head_left);
		left.removeAllViews();
		View view = View.inflate(context, R.layout.search_btn, left);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		
		LinearLayout center = (LinearLayout) header.findViewById(R.id.head_center);
		center.removeAllViews();
		headerTextView = new TextView(context);
		headerTextView.setTextColor(0xFF333333);
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		headerTextView.setText("热区");
		headerTextView.setGravity(Gravity.CENTER);
		center.addView(headerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout right = (LinearLayout) header.findViewById(R.id.head_right);
		right.removeAllViews();
		view = View.inflate(context, R.layout.search_btn, right);
		LinearLayout.LayoutParams lp_ = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp_.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp_);
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asks the handler to rebuild the overlay and rows from the stored hotGeoPoints; nothing
	 * changes if they are null or empty.
	 */
	@Override
	public void reset()
	{
		if(handler != null)
		{
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * One area from map.xml. lngE6 and latE6 go to GeoPoint in latitude-then-longitude order, and
	 * toString gives the name.
	 */
	public static class Area
	{
		public String name = null;
		public int lngE6 = 0;
		public int latE6 = 0;
		public int zoom = 0;
		
		public Area(String name, int lngE6, int latE6, int zoom)
		{
			this.name = name;
			this.lngE6 = lngE6;
			this.latE6 = latE6;
			this.zoom = zoom;
		}
		
		public String toString()
		{
			return name;
		}
	}
}
