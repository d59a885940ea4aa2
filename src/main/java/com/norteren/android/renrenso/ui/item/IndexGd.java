/*
 * Builds the "more" tab page, a single shared instance that holds an inflated page layout and its
 * bottom bar item. toFront brings the page forward, selects the bar item, rebuilds a four-row list
 * of settings, favorites, feedback and about, then colors it for day or night mode. toBack drops
 * the list and adapter, and onDestroy also clears the shared instance. setHeader fills the shared
 * header with a button on the left, a centered title and a hidden right slot.
 */
package com.norteren.android.renrenso.ui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.ExtAdapter;
import com.norteren.android.renrenso.ui.FavoritesActivity;
import com.norteren.android.renrenso.ui.SettingPreferenceActivity;
import com.norteren.jikenews.ui.AboutActivity;
import com.norteren.jikenews.ui.FeedbackActivity;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexGd implements IndexChannel{
	
	/**
	 * Cleared by onDestroy, so the next getInstance call builds a fresh page.
	 */
	private static IndexGd indexGd = null;	
	private Context context = null;
	private ViewGroup viewGroup = null;
	private ViewGroup barView = null;
	private ListView listView = null;
	private List<Map<String , Object>> list = null;
	private ExtAdapter simpleAdapter = null;
	private IndexGd(Context context){
		this.context = context;
		viewGroup = (ViewGroup)View.inflate(context , R.layout.index_gd, null);
		barView = (ViewGroup)View.inflate(context , R.layout.index_bar_item, null);
	}
	/**
	 * The context is used only when no instance exists yet; later calls return the existing page
	 * and ignore the argument.
	 */
	public static IndexChannel getInstance(Context context){
		if(indexGd == null){
			indexGd = new IndexGd(context);
		}
		return indexGd;
	}
	private OnItemClickListener moreOnItemClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the order in which createMore adds rows; any position outside 0 to
			// 3 does nothing.
			switch(position){
			case 0:
				context.startActivity(new Intent(context , SettingPreferenceActivity.class));
				break;
			case 1:
				context.startActivity(new Intent(context , FavoritesActivity.class));
				break;
			case 2:
				context.startActivity(new Intent(context , FeedbackActivity.class));
				break;
			case 3:
				context.startActivity(new Intent(context , AboutActivity.class));
				break;
			}
			
		}
	};
	/**
	 * Runs on every toFront and onChangeSkin, each time replacing the list and adapter with new
	 * ones, so rows never pile up.
	 */
	private void createMore(){
		listView = (ListView)viewGroup.findViewById(R.id.gd_list);
		listView.setOnItemClickListener(moreOnItemClickListener);
		list = new ArrayList<Map<String,Object>>();
		
		Map<String , Object> tempMap = new HashMap<String, Object>();
		tempMap.put("gd_icon", R.drawable.shezhi);
		tempMap.put("gd_text", context.getText(R.string.more_setting));
		list.add(tempMap);
		
		
		tempMap = new HashMap<String, Object>();
		tempMap.put("gd_icon", R.drawable.shoucang_icon);
		tempMap.put("gd_text", context.getText(R.string.more_fav));
		list.add(tempMap);
		
		tempMap = new HashMap<String, Object>();
		tempMap.put("gd_icon", R.drawable.yhfk);
		tempMap.put("gd_text", context.getText(R.string.more_feedback));
		list.add(tempMap);
		
		tempMap = new HashMap<String, Object>();
		tempMap.put("gd_icon", R.drawable.guanyu_icon);
		tempMap.put("gd_text", context.getText(R.string.more_about));
		list.add(tempMap);
		
		// from and to pair by index, so each map's "gd_icon" value goes to R.id.gd_icon and
		// "gd_text" goes to R.id.gd_text in each row of index_gd_item.
		String[] from = {"gd_icon", "gd_text"};
		int[] to = {R.id.gd_icon , R.id.gd_text};
		simpleAdapter = new ExtAdapter(context, list, R.layout.index_gd_item, from, to);
		listView.setAdapter(simpleAdapter);
	}
	public void reset() {
		
	}
	
	@Override
	public void toBack() {
		// The list is emptied before being dropped, so an adapter still holding it shows no rows.
		if(list != null){
			list.clear();
			list = null;
		}
		simpleAdapter = null;
		listView = null;
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return false;
	}
	
	@Override
	public void toFront() {
		viewGroup.bringToFront();
		barView.setSelected(true);
		createMore();
		interChangeSkin();
	}
	
	@Override
	public ViewGroup getView() {
		return viewGroup;
	}
	/**
	 * Stays null until setHeader runs, which is why both skin methods check it first.
	 */
	TextView headerTextView = null;	
	@Override
	public void onDestroy() {
		toBack();
		indexGd = null;
		
	}
	@Override
	public void onChangeSkin() {
		boolean isNight = Utils.isNightModel(context);
		// Rebuilding first also gives listView a value again after toBack has cleared it.
		createMore();
		if(isNight){
			listView.setBackgroundColor(Color.DKGRAY);
			if(headerTextView != null){
				headerTextView.setTextColor(Color.WHITE);
			}
		}else{
			listView.setBackgroundColor(Color.WHITE);
			if(headerTextView != null){
				headerTextView.setTextColor(0xff333333);
			}
		}
		listView.invalidate();
		
	}
	/**
	 * Needs listView to be set already, so it must run after createMore, as toFront does.
	 */
	private void interChangeSkin() {
		boolean isNight = Utils.isNightModel(context);
		if(isNight){
			listView.setBackgroundColor(Color.DKGRAY);
			if(headerTextView != null){
				headerTextView.setTextColor(Color.WHITE);
			}
		}else{
			listView.setBackgroundColor(Color.WHITE);
			if(headerTextView != null){
				headerTextView.setTextColor(0xff333333);
			}
		}
	}
	
	
	@Override
	public ViewGroup getBarView(OnTouchListener onTouchListener) {
		TextView view = (TextView)barView.findViewById(R.id.bar_item);
		view.setText("更多");
		view.setBackgroundResource(R.drawable.toolbar_more_selector);
		// A null listener leaves any listener set by an earlier call in place.
		if(onTouchListener != null){
			view.setOnTouchListener(onTouchListener);
		}
		// The tag lets code that receives the bar view reach this channel.
		view.setTag(this);
		return barView;
	}
	@Override
	public void setHeader(ViewGroup headViewGroup) {
		
		LinearLayout headleft = (LinearLayout)headViewGroup.findViewById(R.id.head_left);
		headleft.removeAllViews();
		// inflate hands back headleft itself; the button is its only child.
		View view = ((ViewGroup) View.inflate(context, R.layout.search_btn, headleft)).getChildAt(0);
		// The cast holds because inflating into a LinearLayout gives the child
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		
		LinearLayout headCenter = (LinearLayout)headViewGroup.findViewById(R.id.head_center);
		headCenter.removeAllViews();
		headerTextView = new TextView(context);
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		headerTextView.setText("更多");
		headerTextView.setGravity(Gravity.CENTER);
		headCenter.addView(headerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout headRight = (LinearLayout)headViewGroup.findViewById(R.id.head_right);
		headRight.removeAllViews();
		// Unlike the left side, view here is headRight itself, since inflate with a root returns
		// that root. The gravity and INVISIBLE below apply to the whole right container, which
		// still takes up its space in the header.
		view = View.inflate(context, R.layout.search_btn, headRight);
		lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
		view.setVisibility(View.INVISIBLE);
		
	}
}
