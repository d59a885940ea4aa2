/*
 * Shows the saved favourites as a list, shows a tip view when the list is empty, and lets the user
 * delete or open each entry. init rebuilds the rows and a new FavoriteAdapter from the shared
 * Jike.favorites map each time it runs, which is in onCreate and again in every onResume. Row
 * actions come back through handler. Deleting removes the stored content, the map entry, the saved
 * file entry and the row together. Opening either launches a reader directly or loads the article
 * in a JikeAsyncTask, trying a stored copy first, then hands it to the target activity through
 * that activity's static fields.
 */
package com.norteren.android.renrenso.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.jikenews.Jike;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.adapter.FavoriteAdapter;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.ui.TodayActivity;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lists the entries in Jike.favorites. The adapter reports row actions through handler: what 1
 * deletes the row at arg1, what 2 opens it.
 */
public class FavoritesActivity extends Activity implements View.OnClickListener{
	private Button btnReturn = null;
	private ListView listView = null;
	/**
	 * Rows follow the order of Jike.favorites' key set; handler messages index into this list with
	 * arg1, so it must stay in step with the adapter.
	 */
	private ArrayList<Map<String, Object>> arrayList = null;
	private FavoriteAdapter myAdapter = null;
	private LinearLayout main = null;
	private FrameLayout titleMain = null;
	private TextView textView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.favorite);
		
		listView = (ListView) findViewById(R.id.favorite_listview);
		main = (LinearLayout) findViewById(R.id.favorite_s);
		titleMain = (FrameLayout) findViewById(R.id.favorite_title_content);
		
		btnReturn = (Button) findViewById(R.id.favorite_title_return_btn);
		btnReturn.setOnClickListener(this);
		
		textView = (TextView) findViewById(R.id.tip);
		
		init();
		
		// Runs after init so the night colours apply to the list view that init has just filled.
		onChangeSkin();
	}
	
	/**
	 * Rebuilds the rows from Jike.favorites on every call. Because it also runs from onResume, the
	 * list reflects changes made on other screens. Each row's "key" is the favorite's URL.
	 */
	private void init(){
		if(arrayList == null){
			arrayList = new ArrayList<Map<String,Object>>();
		}else{
			arrayList.clear();
		}
		Set<String> keySet = Jike.favorites.keySet();
		for(String key : keySet){
			Favorite favorite = Jike.favorites.get(key);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", key);
			map.put(FavoriteAdapter.KEY_TITLE, favorite.title);
			map.put(FavoriteAdapter.KEY_CONTENT, favorite.time);
			arrayList.add(map);
		}
		if(arrayList.size() == 0){
			textView.setVisibility(View.VISIBLE);
		}else{
			textView.setVisibility(View.GONE);
		}
		// A fresh adapter is built on each call, and handler is passed in so row actions come back
		// to this activity.
		myAdapter = new FavoriteAdapter(FavoritesActivity.this, arrayList, handler);
		listView.setAdapter(myAdapter);
	}
	
	private void onChangeSkin() {
		boolean isNight = Utils.isNightModel(this);
		
		if(isNight){
			main.setBackgroundColor(0xff444444);
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);

			((TextView)findViewById(R.id.favorite_name)).setTextColor(0xffffffff);
			
			listView.setBackgroundColor(0xff444444);
		}
	}
	
	/**
	 * Created by a field initialiser, so it already exists when onCreate calls init and passes it
	 * to the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int position = msg.arg1;
				// The key is read before the row is removed; removing first would shift the
				// positions and fetch the wrong favourite.
				String key = (String) arrayList.get(position).get("key");
				NewsContent nc = new NewsContent(key);
				nc.delete();
				// The map entry is removed and the map is written out before the row goes, so the
				// saved favourites match the list on screen.
				Jike.favorites.remove(key);
				Jike.writeFavorites(FavoritesActivity.this);
				arrayList.remove(position);
				myAdapter.notifyDataSetChanged();
				if(arrayList.size() == 0){
					textView.setVisibility(View.VISIBLE);
				}else{
					textView.setVisibility(View.GONE);
				}
				break;
			case 2:
				final int index = msg.arg1;
				final String url = (String) arrayList.get(index).get("key");
				// The program's favourites carry their article: a news one opens in the program's
				// reader, a today one in TodayActivity. The older screens' ones are kept under
				// their url.
				Favorite favorite = Jike.favorites.get(url);
				// A favourite stored under a key other than its own url opens straight away
				// without loading; a missing favourite, or one whose url equals its key, falls
				// through to the load below.
				if (favorite != null && !url.equals(favorite.url)) {
					startActivity(favorite.type == Favorite.TYPE_TODAY
							? new Intent(FavoritesActivity.this, TodayActivity.class).putExtra("docId", favorite.docId)
							: new Intent(FavoritesActivity.this, com.norteren.jikenews.ui.ContentActivity.class).putExtra("favorite", (Parcelable) favorite));
					break;
				}
				new JikeAsyncTask<ApiResult<?>>(FavoritesActivity.this){

					@Override
					protected ApiResult<?> doInBackground() {
						ApiResult<?> result;
						// URLs containing today_v3.do are treated as today articles, and all
						// others as news.
						if(url.indexOf("today_v3.do")>-1){
							TodayContent tc = new TodayContent(url);
							// A stored copy is used when read succeeds; otherwise the article is
							// requested through the Api.
							if(tc.read(FavoritesActivity.this)){
								// Wraps the stored copy as a successful result.
								result = new ApiResult<TodayContent>();
								result.state = ApiResult.SUCCESS;
								((ApiResult<TodayContent>)result).data = tc;
							}else{
								result = Api.getTodayContent(url);
							}
						}else{
							NewsContent nc = new NewsContent(url);
							if(nc.read(FavoritesActivity.this)){
								result = new ApiResult<NewsContent>();
								result.state = ApiResult.SUCCESS;
								((ApiResult<NewsContent>)result).data = nc;
							}else{
								result = Api.getNewsContent(url);
							}
						}
						return result;
					}

					@Override
					protected void onPostExec(ApiResult<?> result) {
						// The loaded article reaches the reader through static fields, which must
						// be set before startActivity.
						if (result != null && result.isSuccess()) {
							if (result.data instanceof TodayContent) {
								TodayContentActivity.tc = (TodayContent) result.data;
								// Today content always sits at index 0 and its newsTable is not
								// cleared, while news content is stored under the row index after
								// ContentActivity.newsTable is cleared.
								TodayContentActivity.index = 0;
								TodayContentActivity.newsTable.put(0,
										TodayContentActivity.tc);
								startActivity(new Intent(FavoritesActivity.this,
										TodayContentActivity.class));
							} else if (result.data instanceof NewsContent) {
								ContentActivity.nc = (NewsContent) result.data;
								ContentActivity.index = index;
								ContentActivity.newsTable.clear();
								ContentActivity.newsTable.put(index,
										(NewsContent) result.data);
								startActivity(new Intent(FavoritesActivity.this,
										ContentActivity.class));
							}

						} else {
							// Shows the server's message when there is one, and otherwise a fixed
							// network error text; a null result also lands here.
							if(result != null && result.info != null){
								Toast.makeText(FavoritesActivity.this, result.info,
										Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(FavoritesActivity.this, "检查网络异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					}}.execute();
				break;
			}
			// Runs after either case, including after the early break taken for direct opens.
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onResume() {
		// Rebuilds the list on every return to the screen; on first start this repeats the work
		// onCreate has just done.
		init();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(btnReturn.equals(v)){
			finish();
		}
	}
}
