/*
 * Displays one news article with an optional image gallery, a favourite toggle and reader settings
 * for font size and background. onCreate reads the launch extras and applies the stored size and
 * background from default shared preferences. onResume fills the article from a passed Favorite,
 * from intent extras, or from a ContentAsyncTast fetch, then builds the gallery and syncs the
 * favourite button. onClick edits the shared Jike.favorites map or saves reader settings. Toolbars
 * slide via startViewAnimation, and touching the article hides them.
 */
package com.norteren.jikenews.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.Jike;
import com.norteren.jikenews.MainTabActivity;
import com.norteren.jikenews.adapter.PicAdapter;
import com.norteren.jikenews.asynctask.impl.ContentAsyncTast;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.mobile.common.news.Image;
import com.norteren.ui.JikeActivity;
import com.norteren.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentActivity extends JikeActivity {
	/**
	 * True until the first onResume finishes, so extras are read or the network is queried only
	 * once even though onResume runs again after every return to this screen.
	 */
	private boolean reload = true;
	/**
	 * When the launch extras carry a Favorite, the article is rebuilt from it on every onResume
	 * instead of from extras or the network.
	 */
	private Favorite favorite = null;
	// 正文区
	private RelativeLayout global;
	private TextView titleView;
	private TextView timeView;
	private TextView textView;
	/**
	 * Point sizes parsed from the fontsizevalue array; indexes 0, 1 and 2 match the small, normal
	 * and large toolbar buttons.
	 */
	private int[] textSizes;
	private LinearLayout fontLinearLayout;
	private LinearLayout bgLinearLayout;
	private NewsContent nc;
	private int channelId;
	private String docId;
	/**
	 * Mirrors whether docId is a key in Jike.favorites; assigned in onResume and flipped by the
	 * favourite button.
	 */
	private boolean isFavorite = false;
	private Button scBtn;
	/**
	 * Index into textSizes; falls back to 1 when the stored size is not found in the array.
	 */
	private int textSizeIndex = 0;
	// 主界面传过来的参数
	private boolean widget = false;
	// 图片
	private Image[] images;
	private String site;
	private Gallery imageSwitcher = null;
	private LinearLayout pointContainer = null;
	private ImageView[] imgs = null;
	/**
	 * Position of the red dot among imgs; the gallery listener resets that dot before marking the
	 * newly selected one.
	 */
	private int index = 0;
	private List<Map<String, Object>> list;
	private PicAdapter picAdapter;
	private ImageView left, right;
	/**
	 * Cap on gallery pictures and dots; with 8 images only the first 5 are loaded and dotted.
	 */
	private final int SIZE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.content);
		// 复制 and 分享 on the shared layout belong to the older readers.
		this.findViewById(R.id.content_toolbar_copy).setVisibility(View.GONE);
		this.findViewById(R.id.content_toolbar_tp).setVisibility(View.GONE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// When true, both back and the return button start MainTabActivity before finishing.
		widget = bundle.getBoolean("widget", false);
		if (widget) {
			Utils.preStart(this);
		}
		docId = bundle.getString("docId");
		channelId = bundle.getInt("channelId");
		site = bundle.getString("site");
		
		favorite = (Favorite)bundle.getParcelable("favorite");
		// The array arrives as Parcelable[], so each element is cast to Image; a missing or empty
		// array leaves images null.
		Parcelable[] parcelables = bundle.getParcelableArray("images");
		if(parcelables != null && parcelables.length > 0) {
			images = new Image[parcelables.length];
			for(int i = 0; i < parcelables.length; i++) {
				images[i] = (Image)parcelables[i];
			}
		}
		
		global = (RelativeLayout) this.findViewById(R.id.content_global);
		fontLinearLayout = (LinearLayout) this
				.findViewById(R.id.reader_font_toolbar);
		bgLinearLayout = (LinearLayout) this
				.findViewById(R.id.reader_bg_toolbar);

		// Must run before onResume, which looks up docId in Jike.favorites.
		Jike.readFavorites(this);
		
		scBtn = (Button) this.findViewById(R.id.content_toolbar_sc);
		titleView = (TextView) this.findViewById(R.id.content_title);
		timeView = (TextView) this.findViewById(R.id.time_site);
		textView = (TextView) this.findViewById(R.id.content_text);

		String[] ss = this.getResources().getStringArray(R.array.fontsizevalue);
		textSizes = new int[ss.length];
		for (int i = 0; i < ss.length; i++) {
			textSizes[i] = Integer.parseInt(ss[i]);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored font size is the size value itself, not an index, so it is matched against ss
		// below; the empty default matches nothing and leads to the normal size.
		String s = sp.getString("font_size", "");
		// Background code "1" gives a solid colour with lighter text, "2" (the default) uses
		// reader_bg, and any other value uses reader_bg1; saveReaderBg writes the same codes.
		String t = sp.getString("reader_bg", "2");
		
		if ("1".equals(t)) {
			titleView.setTextColor(0xffa9a9a9);
			textView.setTextColor(0xffa9a9a9);
			global.setBackgroundColor(0xff000000);
		} else if ("2".equals(t)) {
			titleView.setTextColor(0xff000000);
			textView.setTextColor(0xff000000);
			global.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.reader_bg));
		} else {
			titleView.setTextColor(0xff000000);
			textView.setTextColor(0xff000000);
			global.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.reader_bg1));
		}
		
		// 字号
		textSizeIndex = Utils.indexOf(ss, s);
		// 默认为中等字号
		if (textSizeIndex < 0 || textSizeIndex >= ss.length)
			textSizeIndex = 1;
		// 调整字体大小
		textView.setTextSize(textSizes[textSizeIndex]);
		// Highlights the toolbar button for the current size; an index above 2 leaves all buttons
		// unchanged.
		switch (textSizeIndex) {
		case 0:
			// 小字号
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small_selected);
			break;
		case 1:
			// 中号字号
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal_selected);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small);
			break;
		case 2:
			// 大号字号
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big_selected);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small);
			break;
		default:
			break;
		}
		
		// 滚动
		ScrollView scrollView = (ScrollView)this.findViewById(R.id.scroll_view);
		// Any touch on the article closes an open toolbar; returning false lets the scroll view
		// still scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(bgLinearLayout.getVisibility() == View.VISIBLE) {
					startViewAnimation(bgLinearLayout, View.INVISIBLE, true);
				}
				if(fontLinearLayout.getVisibility() == View.VISIBLE) {
					startViewAnimation(fontLinearLayout, View.INVISIBLE, true);
				}
				return false;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A favourite is reapplied on every resume regardless of reload; its time line has no
		// source label, unlike the big-picture branch.
		if (favorite != null) {
			nc = new NewsContent();
			nc.docId = docId = favorite.docId;
			nc.title = favorite.title;
			nc.content = favorite.content;
			nc.url = favorite.url;
			nc.publishTime = favorite.publishTime;
			nc.site = favorite.site;
			images = favorite.images;

			textView.setText(nc.content);
			titleView.setText(nc.title);
			timeView.setText(nc.publishTime + "          " + nc.site);
		} else if (reload) {
			Intent intent = this.getIntent();
			// 大图
			if (intent.getBooleanExtra("isBigPic", false)) {
				nc = new NewsContent();
				nc.docId = docId = intent.getStringExtra("docId");
				nc.title = intent.getStringExtra("title");
				nc.content = intent.getStringExtra("content");
				nc.url = intent.getStringExtra("url");
				nc.publishTime = intent.getStringExtra("publishTime");
				nc.site = intent.getStringExtra("site");
				textView.setText(nc.content);
				titleView.setText(nc.title);
				timeView.setText(nc.publishTime + "          来源:" + nc.site);
			} else {
				// Fetches asynchronously; the views stay empty until onPostExec, nc stays null on
				// failure, and the site shown comes from the launch extras rather than the result.
				new ContentAsyncTast(ContentActivity.this, channelId, docId, true) {
					@Override
					protected void onPostExec(ApiResult<NewsContent> result) {
						if (result.isSuccess()) {
							nc = result.getResult();
							textView.setText(nc.content);
							titleView.setText(nc.title);
							timeView.setText(nc.publishTime + "          " + site);
						}
					}
				}.execute();
			}
		}
		// Cleared after the first pass, so coming back from another screen does not fetch again.
		reload = false;
		
		// 初始化图片
		View view = this.findViewById(R.id.pic_gallery);
		// The gallery shows only when the first image has a mini URL; this runs before any fetch
		// completes, so it uses images from extras or the favourite.
		if (images == null || images.length <= 0 || images[0] == null || TextUtils.isEmpty(images[0].mini)) {
			view.setVisibility(View.GONE);
		} else {
			// Uses the first image's title while the article title is still empty, for example
			// before the fetch returns.
			if(TextUtils.isEmpty(titleView.getText()))
				titleView.setText(images[0].title);
			view.setVisibility(View.VISIBLE);
			left = (ImageView) view.findViewById(R.id.left1);
			right = (ImageView) view.findViewById(R.id.right1);
			pointContainer = (LinearLayout) view.findViewById(R.id.pic_point);
			// A single picture needs no dots and, below, no right arrow.
			if (images.length == 1) {
				pointContainer.setVisibility(View.INVISIBLE);
			}
			// 初始化点图片 
			if (images != null) {
				pointContainer.removeAllViews();
				// imgs is sized to all images, but only the first SIZE entries get views, matching
				// the at most SIZE items given to the adapter below.
				imgs = new ImageView[images.length];
				for (int i = 0; i < images.length && i < SIZE; i++) {
					imgs[i] = new ImageView(this);
					imgs[i].setBackgroundResource(R.drawable.point_ye);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 4;
					lp.rightMargin = 4;
					pointContainer.addView(imgs[i], lp);
				}
				// The first picture starts selected, so its dot is red and the left arrow hidden.
				imgs[0].setBackgroundResource(R.drawable.point_red);
			}
			left.setVisibility(View.INVISIBLE);
			if (images != null && images.length == 1) {
				right.setVisibility(View.INVISIBLE);
			}
			
			imageSwitcher = (Gallery) view.findViewById(R.id.switcher);
			// On each selection the old dot turns yellow, the new one red, and each arrow shows
			// only when a picture exists on that side; index 4 is the last reachable position
			// since at most SIZE pictures are loaded.
			imageSwitcher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						imgs[index].setBackgroundResource(R.drawable.point_ye);
						imgs[position].setBackgroundResource(R.drawable.point_red);
						index = position;
						if (index == 0) {
							left.setVisibility(View.INVISIBLE);
						} else {
							left.setVisibility(View.VISIBLE);
						}
						if (index == imgs.length - 1 || index == 4) {
							right.setVisibility(View.INVISIBLE);
						} else {
							right.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});
			//初始化图片
			if (images != null) {
				list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < images.length && i < SIZE; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					// Prefers the large image URL and falls back to mini when large is empty.
					if(TextUtils.isEmpty(images[i].large)) {
						item.put("pic_img", images[i].mini);
					}
					else {
						item.put("pic_img", images[i].large);
					}
					list.add(item);
				}
				picAdapter = new PicAdapter(this, list, R.layout.picture_item,
						new String[] { "pic_img" },
						new int[] { R.id.pic_img });
				imageSwitcher.setAdapter(picAdapter);
			}
		}
		
		// 收藏
		if((isFavorite = Jike.favorites.containsKey(docId))) {
			scBtn.setBackgroundResource(R.drawable.content_sc_1_selector);
		}
		else {
			scBtn.setBackgroundResource(R.drawable.content_sc_2_selector);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the return button, including the MainTabActivity start for
		// widget launches.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (widget) {
				this.startActivity(new Intent(this, MainTabActivity.class));
				widget = false;
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		if (R.id.content_return_btn == v.getId()) {
			if (widget) {
				this.startActivity(new Intent(this, MainTabActivity.class));
				widget = false;
			}
			this.finish();
		} else if (scBtn == v) {
			// If the fetch has not finished, an empty NewsContent is created, so a favourite added
			// this early carries null title, content and url.
			if(nc == null)
				nc = new NewsContent();
			if (nc != null) {
				if(isFavorite) {
					Jike.favorites.remove(docId);
					Jike.writeFavorites(this);
					isFavorite = false;
					scBtn.setBackgroundResource(R.drawable.content_sc_2_selector);
					Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
				}
				else {
					// Adding needs mounted external storage; otherwise a toast is shown and the
					// favourite state stays unchanged.
					String sdStatus = Environment.getExternalStorageState();
					// 检测sd是否可用  
					if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  
						Toast.makeText(this, "收藏失败，请确认是否装有SD卡", Toast.LENGTH_SHORT).show();
						return; 
					}
					boolean preFav = PreferenceManager.getDefaultSharedPreferences(this).getString("fav", "1").equals("1");
					Favorite favorite = new Favorite(docId);
					favorite.type = Favorite.TYPE_NEWS;
					favorite.title = nc.title;
					favorite.content = nc.content;
					favorite.url = nc.url;
					favorite.publishTime = nc.publishTime;
					favorite.site = site;
					favorite.images = images;

					// Keyed by docId, so the same article is stored at most once, then the whole
					// map is written out.
					Jike.favorites.put(docId, favorite);
					Jike.writeFavorites(this);
					isFavorite = true;
					scBtn.setBackgroundResource(R.drawable.content_sc_1_selector);
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (R.id.content_toolbar_font_big == v.getId()) {
			// 大号字体
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big_selected);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small);
			// Applies the size at once and saves the size value, which onCreate matches against
			// the array on the next launch.
			textView.setTextSize(textSizes[2]);
			saveFontSize(2);
		} else if (R.id.content_toolbar_font_normal == v.getId()) {
			// 中号字体
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal_selected);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small);
			textView.setTextSize(textSizes[1]);
			saveFontSize(1);
		} else if (R.id.content_toolbar_font_small == v.getId()) {
			// 小号字体
			this.findViewById(R.id.content_toolbar_font_big)
					.setBackgroundResource(R.drawable.font_big);
			this.findViewById(R.id.content_toolbar_font_normal)
					.setBackgroundResource(R.drawable.font_normal);
			this.findViewById(R.id.content_toolbar_font_small)
					.setBackgroundResource(R.drawable.font_small_selected);
			textView.setTextSize(textSizes[0]);
			saveFontSize(0);
		} else if (R.id.content_toolbar_font == v.getId()) {
			// Toggles the font toolbar and forces the background toolbar shut, so at most one
			// toolbar is open.
			startViewAnimation(fontLinearLayout);
			if(bgLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(bgLinearLayout, View.INVISIBLE, true);
			}
		} else if (R.id.content_toolbar_bg == v.getId()) {
			startViewAnimation(bgLinearLayout);
			if(fontLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(fontLinearLayout, View.INVISIBLE, true);
			}
		} else if (R.id.content_toolbar_bg1 == v.getId()) {
			// Each background button sets colours and stores its code 1, 2 or 3, which onCreate
			// reads back.
			global.setBackgroundColor(0xff000000);
			textView.setTextColor(0xffa9a9a9);
			titleView.setTextColor(0xffa9a9a9);
			saveReaderBg(1);
		} else if (R.id.content_toolbar_bg2 == v.getId()) {
			textView.setTextColor(0xff000000);
			titleView.setTextColor(0xff000000);
			global.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.reader_bg));
			saveReaderBg(2);
		} else if (R.id.content_toolbar_bg3 == v.getId()) {
			textView.setTextColor(0xff000000);
			titleView.setTextColor(0xff000000);
			global.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.reader_bg1));
			saveReaderBg(3);
		} else if (v.getId() == R.id.yuanwangye && nc != null) {
			// Opens the article's source page once it is loaded, passing a label for the web
			// view's back menu entry.
			Intent intent = new Intent(this, WebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("menu", "返回新闻内容");
			bundle.putString("url", nc.url);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}

	/**
	 * Stores the point size, not the index; index 2 stores textSizes[2] as a string. commit writes
	 * synchronously before returning.
	 */
	private void saveFontSize(int index) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		e.putString("font_size", String.valueOf(textSizes[index]));
		e.commit();
	}
	
	/**
	 * Stores the code as a string so it matches the "1" and "2" comparisons in onCreate.
	 */
	private void saveReaderBg(int index) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		e.putString("reader_bg", String.valueOf(index));
		e.commit();
	}
	
	/**
	 * 以动画的形式来改变视图状态
	 * 当前状态为可见，则执行隐藏的动画；反之执行显示的动画
	 * @param view 要做显示与隐藏的视图
	 */
	private void startViewAnimation(View view) {
		// Passes -1 with isForce false, so visibility is ignored and the view toggles.
		startViewAnimation(view, -1, false);
	}
	
	/**
	 * 以动画的形式来改变视图状态
	 * @param view 要做显示与隐藏的视图
	 * @param visibility 要显示或隐藏的状态
	 * @param isForce 强制，如果是true，则按visibility来执行状态变化，否则仍按默认逻辑来执行状态变化
	 */
	private void startViewAnimation(View view, int visibility, boolean isForce) {
		// Forced calls set the requested state directly: only INVISIBLE hides, and any other value
		// shows the view with the in animation.
		if(isForce) {
			if(visibility == View.INVISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.foot_out_anim);
				view.setVisibility(View.INVISIBLE);
				view.startAnimation(animation);
			}
			else {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(animation);
			}
		}
		else if(view.getVisibility() == View.INVISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
		else {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.foot_out_anim);
			view.setVisibility(View.INVISIBLE);
			view.startAnimation(animation);
		}
	}
	 
}
