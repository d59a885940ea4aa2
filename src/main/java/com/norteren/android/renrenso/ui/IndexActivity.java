/*
 * Hosts the main screen: a header, a content area and a bottom toolbar handed to UIManager, which
 * also takes skin changes, resets, key presses and teardown. Shortly after creation a background
 * thread asks the server for its version. When the server number is higher and the mobile type
 * matches, an optional or forced update dialog is shown on the UI thread. The options menu toggles
 * the header and toolbar or night mode. Back asks for confirmation before quitting, and the search
 * button opens a keyword dialog whose results open in SearchResultActivity.
 */
package com.norteren.android.renrenso.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norteren.jikenews.Jike;
import com.norteren.jikenews.JikeConstant;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.SearchResult;
import com.norteren.android.renrenso.javabeans.Version;
import com.norteren.jikenews.ui.SearchResultActivity;
import com.norteren.jikenews.ui.manager.ThreadMgr;
import com.norteren.android.renrenso.ui.manager.UIManager;
import com.norteren.utils.CityHelper;
import com.norteren.utils.FileHelper;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;
import com.mapbar.android.maps.MapActivity;

import java.net.URLEncoder;

public class IndexActivity extends MapActivity{
	
	/**
	 * Set in onCreate and cleared in onDestroy; the update dialogs and the search result intent
	 * use it as their Context.
	 */
	public static IndexActivity ins = null;
	private LinearLayout indexHead = null;
	private LinearLayout indexToolBar = null;
	public  UIManager uiManager = null;
	/**
	 * Filled with the display metrics in onCreate.
	 */
	public  DisplayMetrics dm = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.index2);
		ins = this;
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indexHead = (LinearLayout) findViewById(R.id.index_head);
		indexToolBar = (LinearLayout)findViewById(R.id.toolBar);
		// UIManager gets the three view groups after setContentView, so they exist.
		uiManager = UIManager.getInstance(
				this,
				indexHead,
				(ViewGroup) findViewById(R.id.index_content),
				indexToolBar);
		onChangeSkin();
		// The check runs off the UI thread after a 500 ms pause; a version string that fails to
		// parse is caught and only logged, so no dialog appears.
		ThreadMgr.getInstance().execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ApiResult<Version> apiResult = Api.getVersion();
				if (apiResult.isSuccess()) {
					try {
						Version v = apiResult.data;
						// Versions compare as floats: server 1.2 against current 1.1 shows the
						// dialog, equal values do not.
						float server = Float.parseFloat(v.getVersion());
						float current = Float.parseFloat(JikeConstant.VERSION);
						if (server > current
								&& JikeConstant.t.equals(v.getMoblieType())) {
							showCheckViersion(v);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// Both items share group 0 and id 0 and differ only by order, which onOptionsItemSelected
		// switches on; the second item's label names the mode it will switch to.
		menu.add(0, 0, 0, "全屏切换");
		String item = null;
		if (Utils.isNightModel(this)) {
			item = "默认模式";
		} else {
			item = "夜间模式"; 
		}
		menu.add(0, 0, 1, item);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int groupId = item.getGroupId();
		int itemId = item.getItemId();
		int order = item.getOrder();
		switch (groupId) {
		case 0:
			switch (itemId) {
			case 0:
				// Order 0 hides or shows header and toolbar, then has UIManager reset; order 1
				// flips night mode and reskins this screen and UIManager.
				switch (order) {
				case 0:
					slideToggleHeadFoot();
					uiManager.reset();
					break;
				case 1:
					
					Utils.changeNightModel(this);
					onChangeSkin();
					uiManager.onChangeSkin();
				default:
				}
			default:
			}
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		// Reskins on return, since night mode may have changed while another screen was shown.
		uiManager.onChangeSkin();
		onChangeSkin();
		super.onRestart();
	}


	/**
	 * Both branches set a background, so leaving night mode restores the red header.
	 */
	public void onChangeSkin() {
		boolean isNight = Utils.isNightModel(this);
		if (isNight) {
			indexHead.setBackgroundResource(R.drawable.index_title_bg_night);
		} else {
			indexHead.setBackgroundResource(R.drawable.index_title_bg_red);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiManager.onDestroy();
		// Clears the static reference so it no longer points at this destroyed activity.
		ins = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// D-pad keys are swallowed.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}
		
		else if(keyCode == KeyEvent.KEYCODE_BACK){
			
			// Back goes to UIManager first; only when UIManager does not handle it is the quit
			// confirmation shown, and back is reported handled either way.
			if (!uiManager.onKeyDown(keyCode, event)) {
				AlertDialog.Builder bulder = new AlertDialog.Builder(this);
				bulder.setIcon(R.drawable.icon);
				bulder.setTitle(getText(R.string.app_isquit));
				bulder.setPositiveButton(getText(R.string.app_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						quit();
					}
				});
				bulder.setNegativeButton(getText(R.string.app_cancle), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				
				bulder.show();
			
			}
			return true;
			}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			// The menu key is left wholly to UIManager.
			return uiManager.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
    private void quit()
    {
    	// With more than 50 saved file names, every listed file is deleted and the list emptied;
    	// at 50 or fewer they are kept. State is then written, cities updated and the process
    	// ended.
    	if(Jike.savedFileNames.size()>50)
    	{
        	for(String fileName:Jike.savedFileNames.toArray(new String[0]))
        		FileHelper.deleteFile(fileName);
    		Jike.savedFileNames.clear();
    	}
    	Jike.write(this);
		CityHelper.update(this);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
    	System.exit(10);
    }
	/**
	 * Message what picks the search type code: 1 xw, 2 wy, 3 lt, 4 bk; other values are ignored.
	 * The dialog in onClickHandler posts what 1.
	 */
	private Handler searchDialogHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1 :
				showSearchResult((String)msg.obj,"xw");
				break;
			case 2 :
				showSearchResult((String)msg.obj,"wy");
				break;
			case 3 :
				showSearchResult((String)msg.obj,"lt");
				break;
			case 4 :
				showSearchResult((String)msg.obj,"bk");
				break;
			}
		}
	};
	
	/**
	 * Fetches the first page of 10 results for the URL-encoded word; on success it passes word,
	 * type and results to SearchResultActivity through its static fields before starting it.
	 */
	private void showSearchResult(final String word,final String type){
		new JikeAsyncTask<ApiResult<SearchResult>>(this) {
			protected ApiResult<SearchResult> doInBackground() {
				return Api.getSearch(URLEncoder.encode(word), 10, 1, type);
			}

			protected void onPostExec(ApiResult<SearchResult> result) {
				if (result != null && result.isSuccess()) {
					SearchResultActivity.from = 0;
					SearchResultActivity.word = URLEncoder.encode(word);
					SearchResultActivity.type = type;
					SearchResultActivity.searchResult = result.data;
					IndexActivity.this.startActivity(new Intent(IndexActivity.ins,SearchResultActivity.class));
				} else if (result != null && result.info != null){
	           		 Toast.makeText(IndexActivity.this, result.info, Toast.LENGTH_SHORT).show(); 
	            }else {
	           		 Toast.makeText(IndexActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
	            }
			}
		}.execute();
	}
	
	/**
	 * Only the search button id is handled; input is capped at 20 characters, and blank or
	 * whitespace-only text shows a toast instead of searching.
	 */
	public void onClickHandler(View v){
		
		if (R.id.index_title_search_btn == v.getId()){
			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View.inflate(this, R.layout.search_dialog, null);
				final EditText editView  = (EditText)view.findViewById(R.id.search_dialog_text);
				InputFilter[] fArray = {new InputFilter.LengthFilter(20)};
				editView.setFilters(fArray);
				builder.setTitle("请输入关键字(最多20字)");
				builder.setView(view);
				builder.setPositiveButton("搜新闻", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("".equals(editView.getText().toString().trim()) || editView == null){
							Toast.makeText(IndexActivity.this, getText(R.string.app_not_null), Toast.LENGTH_SHORT).show();
						}else{
							Message msg = new Message();
							msg.what = 1;
							msg.obj = editView.getText().toString();
							searchDialogHandler.sendMessage(msg);
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
		}
	}
	
	/**
	 * Header visibility sets the direction for both views, so header and toolbar always move
	 * together.
	 */
	private void slideToggleHeadFoot() {
		Animation anim = null;
		// Visibility is set before each animation starts.
		if (indexHead.getVisibility() == View.VISIBLE) {
			anim = AnimationUtils
					.loadAnimation(this, R.anim.head_out_anim);
			indexHead.setVisibility(View.GONE);
			indexHead.startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.foot_out_anim);
			indexToolBar.setVisibility(View.GONE);
			indexToolBar.startAnimation(anim);
		} else {
			anim = AnimationUtils
					.loadAnimation(this, R.anim.head_in_anim);
			indexHead.setVisibility(View.VISIBLE);
			indexHead.startAnimation(anim);
			anim = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
			indexToolBar.setVisibility(View.VISIBLE);
			indexToolBar.startAnimation(anim);
		}
	}

/**
 * Called from the version thread, so the dialog work is posted to the UI thread. Update code -1
 * does nothing, 0 shows a dialog that can be dismissed, 1 a forced one; any other code also shows
 * nothing.
 */
public void showCheckViersion(final Version v) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("-1".equals(v.getUpdate())) {
					return; 
				} 
				else if("0".equals(v.getUpdate())){
					AlertDialog.Builder  builder = new AlertDialog.Builder(IndexActivity.ins); 
					builder.setIcon(R.drawable.icon); 
					builder.setTitle(v.getDes()); 
					// Compatibility warning only for channels 208 and 308; this build is channel 336
					if ("208".equals(JikeConstant.f) || "308".equals(JikeConstant.f)) {
						builder.setMessage("检测到新版本，但未经全面兼容测试，请谨慎选择是否升级");
					}
					builder.setPositiveButton(IndexActivity.ins.getText(R.string.app_update_yes), 
				    new DialogInterface.OnClickListener() { 
				        public void onClick(DialogInterface dialog,  
				         int whichButton) { 
				        // The download URL gets the channel value appended as the f query
				        // parameter.
				        Intent myIntent  = new Intent(Intent.ACTION_VIEW,  
				                 Uri.parse(v.getUrl() + "?f=" + JikeConstant.f)); 
				                startActivity(myIntent);  
				       
				        } 
				    }).setNegativeButton(IndexActivity.ins.getText(R.string.app_update_no), 
				    new DialogInterface.OnClickListener() {   
				        public void onClick(DialogInterface dialog,  
				         int whichButton) { 
				       } 
				    }).show(); 
				}
				else if("1".equals(v.getUpdate())){
					AlertDialog.Builder  builder = new AlertDialog.Builder(IndexActivity.ins); 
					builder.setIcon(R.drawable.icon); 
					// Forced update: the dialog swallows all keys, including back
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1,
								KeyEvent arg2) {
							return true;
						}
					});
					builder.setTitle(v.getDes()); 
					if ("208".equals(JikeConstant.f) || "308".equals(JikeConstant.f)) {
						builder.setMessage("检测到新版本，但未经全面兼容测试，请谨慎选择是否升级");
					}
					builder.setPositiveButton("升级", 
				    new DialogInterface.OnClickListener() { 
				        public void onClick(DialogInterface dialog,  
				         int whichButton) { 
				        Intent myIntent  = new Intent(Intent.ACTION_VIEW,  
				                 Uri.parse(v.getUrl() + "?f=" + JikeConstant.f)); 
				                startActivity(myIntent);  
				       
				        } 
				    }).setNegativeButton("退出", 
				    new DialogInterface.OnClickListener() {   
				        public void onClick(DialogInterface dialog,  
				         int whichButton) { 
				        	// Refusing a forced update quits the app.
				        	quit();
				       } 
				    }).show(); 
				}
			}
		});
		
	}
}
