/*
 * Shows one news item at a time in a reader screen, built on the public static fields list, index,
 * tc and newsTable, where tc must be set before the activity starts. setTodayContent draws the
 * item at index from the newsTable cache, or fetches it on a worker thread and then draws it, and
 * also prefetches the neighbouring items. Horizontal flings move index and call setTodayContent
 * again behind a two-part 3D turn of the container. A copy mode turns touches on the text into a
 * selection that is copied to the clipboard, and that text can seed the Weibo share dialog with
 * its live 140-character counter. Favorites, a one-time rating per grade URL, font size and reader
 * background are handled from toolbar clicks, and the last two are stored in the default shared
 * preferences.
 */
package com.norteren.android.renrenso.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.norteren.jikenews.Jike;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.animation.Rotate3dAnimation;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.model.TodayContent;
import com.norteren.android.renrenso.ui.item.SimpleDialogHelper;
import com.norteren.android.renrenso.ui.item.SimpleDialogHelper.SimpleDialogHelperListener;
import com.norteren.utils.Utils;
import com.norteren.android.renrenso.weibo.SinaWeibo;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TodayContentActivity extends AbstractActivity {
	/**
	 * Read only in onCreate, where its url sets the initial favorite state before any item is
	 * drawn.
	 */
	public static TodayContent tc = null;
	/**
	 * Item maps of the listing. Each one gives its content URL under "hidden_url", or under "key"
	 * when that is absent, and the list size bounds index.
	 */
	public static List<Map<String, Object>> list = null;
	/**
	 * Position in list of the item shown, shared by fling handling, the prefetch code and the
	 * rating, favorite and share actions.
	 */
	public static int index = 0;
	/**
	 * Cache from list position to fetched content. Worker threads put into it while the UI thread
	 * reads it, and Hashtable synchronizes each call. It is cleared in onDestroy.
	 */
	public static Hashtable<Integer, TodayContent> newsTable = new Hashtable<Integer, TodayContent>();
	/**
	 * Grade URLs rated successfully in this process. The set is static, so a repeat rating is
	 * refused even after the screen is reopened.
	 */
	private static Set<String> gradeUrls = new HashSet<String>();

	/**
	 * Fling thresholds in pixels and pixels per second. A horizontal fling needs more than 150 px
	 * sideways, less than 50 px upward drift and more than 200 px/s.
	 */
	private static final int FLING_MIN_DISTANCE_X = 150;
	private static final int FLING_MIN_DISTANCE_Y = 50;
	private static final int FLING_MIN_VELOCITY = 200;

	private LinearLayout foot;
	private RelativeLayout global;
	private LinearLayout fontLinearLayout;
	private LinearLayout bgLinearLayout;
	private TextView floatView;
	private boolean isFavorite = false;
	private boolean isCopy = false;
	private boolean isCopied = false;
	private boolean isClicked = false;
	private TextView titleView;
	private TextView textView;
	private TextView hr;
	private TextView pingTipView;
	private Button scBtn;
	/**
	 * cur is the selection anchor set by the first copy-mode touch, and curOff is the text offset
	 * under the latest touch.
	 */
	private int cur = 0;
	private int curOff = 0;
	private int[] textSizes;
	/**
	 * Index into textSizes, chosen in onCreate from the saved font size.
	 */
	private int textSizeIndex = 0;
	private RatingBar ratingBar = null;
	private Button sendBtn = null;
	private FrameLayout titleMain = null;
	/**
	 * Characters left in the share dialog out of 140. shareDialog resets it, and its watchers keep
	 * it in step with the edits.
	 */
	private int shengyu = 140;

	private ViewGroup mContainer;

	private GestureDetector mGestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.today_content);

		// The detector receives events from both the scroll view listener and the text view
		// listener below.
		mGestureDetector = new GestureDetector(mOnGestureListener);
		mGestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);

		mContainer = (ViewGroup) findViewById(R.id.container);

		// Asks the container to keep its drawing caches for animations such as the 3D turns
		// started by applyRotation.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		titleMain = (FrameLayout) findViewById(R.id.content_head_content);
		foot = (LinearLayout) findViewById(R.id.contentBar);
		global = (RelativeLayout) findViewById(R.id.content_global);

		fontLinearLayout = (LinearLayout) findViewById(R.id.reader_font_toolbar);
		bgLinearLayout = (LinearLayout) findViewById(R.id.reader_bg_toolbar);

		// While copy mode is on, touches on the scroll view skip the detector and return false, so
		// no fling can change the item during a selection.
		findViewById(R.id.scroll_view).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 不处理复制事件
				return isCopy ? false : mGestureDetector.onTouchEvent(event);
			}
		});

		// 判断收藏选中状态
		Jike.readFavorites(TodayContentActivity.this);
		// Favorites must be read before this lookup. The key here is the static tc url;
		// setTodayContent later checks the cached item at index instead.
		isFavorite = Jike.favorites.containsKey(tc.url);
		scBtn = (Button) findViewById(R.id.content_toolbar_sc);
		scBtn.setSelected(isFavorite);
		if (isFavorite) {
			scBtn.setBackgroundResource(R.drawable.sc_1);
		}

		titleView = (TextView) findViewById(R.id.content_title);
		textView = (TextView) findViewById(R.id.content_text);
		hr = (TextView) findViewById(R.id.hr);
		pingTipView = (TextView) findViewById(R.id.pingfen_tip);
		floatView = (TextView) findViewById(R.id.float_view);
		floatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing the float view collapses the selection back to the anchor and clears
				// both flags. The next touch then starts a new anchor, and getInitContent returns
				// an empty string again.
				floatView.setVisibility(View.GONE);
				Selection.setSelection(textView.getEditableText(), cur, cur);
				isClicked = false;
				isCopied = false;
			}
		});

		// touch手势
		textView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The listener sees every event of a gesture. The first event after a reset sets
				// the anchor; each later one, including moves of the same drag, extends the
				// selection to the touch and copies it. Returning true keeps the events coming.
				if (isCopy) {
					fontLinearLayout.setVisibility(View.GONE);
					bgLinearLayout.setVisibility(View.GONE);

					Layout layout = textView.getLayout();
					// The touch y is in view coordinates, so the text view's scroll offset is
					// added to find the line in the layout.
					int line = layout.getLineForVertical(textView.getScrollY() + (int) event.getY());
					curOff = layout.getOffsetForHorizontal(line, (int) event.getX());

					if (!isClicked) {
						cur = layout.getOffsetForHorizontal(line, (int) event.getX());
						Selection.setSelection(textView.getEditableText(), cur, cur);
						isClicked = true;
					} else {
						floatView.setVisibility(View.VISIBLE);
						Selection.setSelection(textView.getEditableText(), cur, curOff);
						textView.invalidate();

						String txt = null;
						// The anchor can lie after the touch when dragging backwards, and
						// subSequence needs the lower offset first. For example, cur 20 and curOff
						// 12 copy characters 12 to 19.
						if (curOff >= cur) {
							txt = textView.getEditableText().subSequence(cur, curOff).toString();
						} else {
							txt = textView.getEditableText().subSequence(curOff, cur).toString();
						}

						// Each extension overwrites the clipboard, so it always holds the latest
						// selection.
						clipboard.setText(txt);

						isCopied = true;
					}

					return true;
				} else {
					return mGestureDetector.onTouchEvent(event);
				}
			}
		});
		// Runs only after titleView, textView and scBtn are found, since it writes into all three.
		setTodayContent();

		// 初始化文字大小
		String[] textValues = getResources().getStringArray(R.array.fontsizevalue);
		// Converts the fontsizevalue strings into sizes. The font buttons use indices 0 to 2, so
		// the array needs at least three entries.
		textSizes = new int[textValues.length];
		for (int i = 0; i < textValues.length; i++) {
			textSizes[i] = Integer.parseInt(textValues[i]);
		}

		// 读取设置文字大小
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved font size is the size value itself, not its index, because saveFontSize writes
		// textSizes[index].
		String settingFontSize = sp.getString("font_size", "");
		String readerBgValue = sp.getString("reader_bg", "1");
		
		// Background "1" (also the default) gives the dark scheme, "2" uses reader_bg, and any
		// other value uses reader_bg1. onClick applies the same three schemes and saves 1, 2 or 3.
		if("1".equals(readerBgValue)){
			titleView.setTextColor(0xffa9a9a9);
			textView.setTextColor(0xffa9a9a9);
			pingTipView.setTextColor(0xffa9a9a9);
			hr.setBackgroundColor(0xffa9a9a9);
			global.setBackgroundColor(Color.BLACK);
		}else if("2".equals(readerBgValue)){
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			textView.setTextColor(Color.BLACK);
			pingTipView.setTextColor(Color.BLACK);
			hr.setBackgroundColor(Color.BLACK);
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg));
		}else{
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			textView.setTextColor(Color.BLACK);
			pingTipView.setTextColor(Color.BLACK);
			hr.setBackgroundColor(Color.BLACK);
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg1));
		}

		// Maps the saved size back to its position in textValues. A position outside the array
		// falls back to index 1.
		textSizeIndex = Utils.indexOf(textValues, settingFontSize);
		if (textSizeIndex < 0 || textSizeIndex >= textValues.length) {
			// 默认中号字体
			textSizeIndex = 1;
		}
		textView.setTextSize(textSizes[textSizeIndex]);
		
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		sendBtn = (Button) findViewById(R.id.sendBtn);

		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating is for the item shown.
				final TodayContent tc = newsTable.get(index);
				if (tc == null)
					return;
				// The URL is recorded only after the server reports success, so a failed attempt
				// can be retried.
				if (gradeUrls.contains(tc.grade_url)) {
					Toast.makeText(TodayContentActivity.this, "不能重复评分", Toast.LENGTH_SHORT).show();
				} else {
					// A progress of 0 means no star was chosen.
					final int score = ratingBar.getProgress();
					if (score == 0) {
						Toast.makeText(TodayContentActivity.this, "请选择分数", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TodayContentActivity.this, "正在评分", Toast.LENGTH_SHORT).show();
						// The network call runs off the UI thread. The toasts and the update of
						// gradeUrls run back on it through runOnUiThread.
						new Thread() {
							public void run() {
								final ApiResult<?> apiResult = Api.getGrade(tc.grade_url, score);
								runOnUiThread(new Runnable() {
									public void run() {
										if (apiResult.isSuccess()) {
											Toast.makeText(TodayContentActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
											gradeUrls.add(tc.grade_url);
										} else {
											Toast.makeText(TodayContentActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
							};
						}.start();
					}
				}
			}
		});
		onChangeSkin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared cache and the page callback, so the next opening starts with no cached
		// items and no old listener.
		newsTable.clear();
		page = null;
	}

	/**
	 * Draws the cached item at index, or fetches it first when it is not cached. When it is
	 * cached, the method also refreshes the favorite button, scrolls to the top and starts
	 * background fetches of missing items at index + 1 and index - 1. When the shown item is the
	 * last in list, it asks page for more items instead.
	 */
	private void setTodayContent() {
		TodayContent nc = newsTable.get(index);
		if (nc != null) {
			titleView.setText(nc.title);
			textView.setText(nc.content);

			if (Jike.favorites != null) {
				// If favorites were never loaded, isFavorite keeps its previous value.
				isFavorite = Jike.favorites.containsKey(nc.url);
			}
			scBtn.setSelected(isFavorite);
			if (isFavorite) {
				scBtn.setBackgroundResource(R.drawable.sc_1);
			} else {
				scBtn.setBackgroundResource(R.drawable.sc);
			}

			// 滚动条归顶
			ScrollView sv = (ScrollView) findViewById(R.id.scroll_view);
			sv.smoothScrollTo(0, 0);

			// Example: with 10 items in list and index 9, the test 9 < 9 fails, so page.nextPage
			// is called instead of a fetch.
			if (newsTable.get(index + 1) == null && list != null) {
				if (index < list.size() - 1) {
					// The position is taken now: a fling may change the static index first.
					final int next = index + 1;
					new Thread() {
						public void run() {
							Map<String, Object> map = list.get(next);
							String next_url = (String) map.get("hidden_url");
							if (next_url == null)
								next_url = (String) map.get("key");

							ApiResult<TodayContent> apiResult = Api.getTodayContent(next_url);
							// A result is stored only on success and only while the activity is
							// not finishing.
							if (apiResult != null && apiResult.isSuccess() && !isFinishing()) {
								newsTable.put(next, apiResult.data);
							}
						};
					}.start();
				} else if (page != null) {
					page.nextPage();
				}
			}
			// The index > 0 guard keeps the lookup in list from going below position 0.
			if (newsTable.get(index - 1) == null && list != null && index > 0) {
				final int previous = index - 1;
				new Thread() {
					public void run() {
						Map<String, Object> map = list.get(previous);
						String url = (String) map.get("hidden_url");
						if (url == null)
							url = (String) map.get("key");

						ApiResult<TodayContent> apiResult = Api.getTodayContent(url);
						if (apiResult != null && apiResult.isSuccess() && !isFinishing()) {
							newsTable.put(previous, apiResult.data);
						}
					};
				}.start();
			}
		} else {
			// The position is captured before the thread starts, so the result lands under the
			// item requested even if a fling changes index meanwhile.
			final int at = index;
			new Thread() {
				public void run() {
					if (list != null && at < list.size()) {
						Map<String, Object> map = list.get(at);
						String url = (String) map.get("hidden_url");
						if (url == null)
							url = (String) map.get("key");

						ApiResult<TodayContent> apiResult = Api.getTodayContent(url);
						if (apiResult != null && apiResult.isSuccess() && !isFinishing()) {
							newsTable.put(at, apiResult.data);
							runOnUiThread(new Runnable() {
								public void run() {
									// The rerun draws the item at the current index, and it takes
									// the cached branch when index has not moved.
									setTodayContent();
								}
							});
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Runs the first half of a page turn from start to end over 500 ms with acceleration, around
	 * the container's centre. The DisplayNextView listener then starts the second half with the
	 * same position, where -1 marks a move to the previous item.
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Callback the caller sets through page; it is asked to load more list items when the reader
	 * reaches the last one.
	 */
	public interface Page {
		void nextPage();
	}

	public static Page page;

	/**
	 * Keeps the position passed to applyRotation, so the second half can turn the matching way.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// The second half is posted once the first has turned the container edge-on.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			if (mPosition > -1) {
				// A position above -1 (next item, first half 0 to 90) finishes from -90; otherwise
				// (previous item, first half 180 to 90) it finishes from 90. Both decelerate to 0
				// over 500 ms.
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			} else {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Shared by the scroll view and, outside copy mode, the text view. Every callback returns
	 * false.
	 */
	GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Any scroll hides an open font or background toolbar with the slide-out animation.
			if (bgLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(bgLinearLayout, View.GONE, true);
			}
			if (fontLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(fontLinearLayout, View.GONE, true);
			}
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Here the finger moves left. Example: start x 400 and end x 200 give 200 > 150, so
			// index 3 becomes 2, while index 0 only shows a toast. The y test limits only upward
			// drift, which must stay under 50 px.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY && e1.getY() - e2.getY() < FLING_MIN_DISTANCE_Y) {
				// Fling left
				if (index == 0) {
					Toast.makeText(TodayContentActivity.this, "没有上一条新闻", Toast.LENGTH_SHORT).show();
				} else {
					index--;
					applyRotation(-1, 180, 90);
					setTodayContent();
				}
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE_X && Math.abs(velocityX) > FLING_MIN_VELOCITY && e1.getY() - e2.getY() < FLING_MIN_DISTANCE_Y) {
				// Fling right
				if (index < list.size() - 1) {
					index++;
					applyRotation(0, 0, 90);
					setTodayContent();
				} else {
					Toast.makeText(TodayContentActivity.this, "没有下一条新闻", Toast.LENGTH_SHORT).show();
				}
			} else if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE_Y && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
				// Fling up
			} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE_Y) {
				// Fling down
			}
			return false;
		}
	};

	GestureDetector.OnDoubleTapListener mOnDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.i("MyGesture", "onSingleTapConfirmed");
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.i("MyGesture", "onDoubleTapEvent");
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			Log.i("MyGesture", "onDoubleTap");
			// Toggles the header and footer bars with slide animations. Hiding them also hides
			// both toolbars at once, without animation.
			int visibility = titleMain.getVisibility();
			if (visibility == View.GONE) {
				Animation head_in = AnimationUtils.loadAnimation(TodayContentActivity.this, R.anim.head_in_anim);
				titleMain.setVisibility(View.VISIBLE);
				titleMain.startAnimation(head_in);

				Animation foot_in = AnimationUtils.loadAnimation(TodayContentActivity.this, R.anim.foot_in_anim);
				foot.setVisibility(View.VISIBLE);
				foot.startAnimation(foot_in);
			} else {
				Animation head_out = AnimationUtils.loadAnimation(TodayContentActivity.this, R.anim.head_out_anim);
				titleMain.setVisibility(View.GONE);
				titleMain.startAnimation(head_out);

				Animation foot_out = AnimationUtils.loadAnimation(TodayContentActivity.this, R.anim.foot_out_anim);
				foot.setVisibility(View.GONE);
				foot.startAnimation(foot_out);

				fontLinearLayout.setVisibility(View.GONE);
				bgLinearLayout.setVisibility(View.GONE);
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// For the binding request, result 100 reports a failed binding and 101 a successful one. Any
		// other result shows nothing.
		case SinaWeibo.SINA_WEIBO_BINDING:
			// 新浪微薄部分
			if (resultCode == 100) {
				Toast.makeText(TodayContentActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 101) {
				Toast.makeText(TodayContentActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				// After a successful binding, the follow prompt is shown with type 0, which opens
				// the share dialog once it is answered.
				isCreateFriendshipWithMeDialog(0);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onChangeSkin() {
		// Only night mode changes the title bar background; otherwise the layout's own background
		// stays.
		boolean isNightModel = Utils.isNightModel(this);
		if (isNightModel) {
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
		}
	}

	public static final int COMM_REQUEST_CODE = 1;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key only shows hidden bars and never hides them. The key is reported as
			// handled either way.
			if (titleMain.getVisibility() == View.GONE) {
				Animation head_in = AnimationUtils.loadAnimation(this, R.anim.head_in_anim);
				titleMain.setVisibility(View.VISIBLE);
				titleMain.startAnimation(head_in);

				Animation foot_in = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
				foot.setVisibility(View.VISIBLE);
				foot.startAnimation(foot_in);
			}
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Click handler for the toolbar views, dispatched by view id. The favorite button is matched
	 * by reference to scBtn.
	 */
	public void onClick(View v) {
		if (R.id.content_return_btn == v.getId()) {
			this.finish();
		} else if (R.id.content_toolbar_copy == v.getId()) {
			if (!isCopy) {
				((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
				isCopy = true;
				textView.setCursorVisible(true);
				textView.requestFocus();
				v.setBackgroundResource(R.drawable.copy_1);
				Toast.makeText(TodayContentActivity.this, "文本选择模式", Toast.LENGTH_SHORT).show();
			} else {
				// Leaving copy mode collapses the selection at the last touch and resets the
				// anchor flag, so the next session starts a new anchor.
				Selection.setSelection(textView.getEditableText(), curOff, curOff);
				isClicked = false;
				isCopy = false;
				textView.setCursorVisible(false);
				textView.clearFocus();
				v.setBackgroundResource(R.drawable.copy);
				floatView.setVisibility(View.GONE);
				Toast.makeText(TodayContentActivity.this, "正常浏览模式", Toast.LENGTH_SHORT).show();
			}
		} else if (scBtn == v) {
			// Favorites act on the cached item at index. With no cached item, the click does
			// nothing.
			TodayContent tc = newsTable.get(index);
			if (tc != null) {
				if (isFavorite) {
					// Removing a favorite deletes the item's stored copy, drops it from
					// Jike.favorites and writes the list back.
					tc.delete();

					Jike.favorites.remove(tc.url);
					Jike.writeFavorites(TodayContentActivity.this);
					isFavorite = false;
					scBtn.setSelected(false);
					scBtn.setBackgroundResource(R.drawable.sc);
					Toast.makeText(TodayContentActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					// Adding a favorite needs mounted external storage, which is checked first.
					// The "fav" setting, "1" by default, decides whether the item's content is
					// written out; the favorite entry of URL and title is recorded either way.
					String sdState = Environment.getExternalStorageState();
					if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
						// 不存在
						Toast.makeText(TodayContentActivity.this, "收藏失败，请确认是否装有SD卡", Toast.LENGTH_SHORT).show();
						return;
					}

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
					String fav = sp.getString("fav", "1");
					if (fav.equals("1")) {
						tc.write(TodayContentActivity.this);
					}

					Jike.favorites.put(tc.url, new Favorite(tc.url, tc.title));
					Jike.writeFavorites(TodayContentActivity.this);
					isFavorite = true;

					scBtn.setSelected(true);
					scBtn.setBackgroundResource(R.drawable.sc_1);
					Toast.makeText(TodayContentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (R.id.content_toolbar_tp == v.getId()) {
			// Sharing opens the account dialog first when no Weibo account is set.
			if (!Jike.isWeibo) {
				showNoSinaAccountDialog(0);
			} else {
				shareDialog();
			}
		}
		// 修改字体大小
		else if (R.id.content_toolbar_font_big == v.getId()) {
			// Each size button applies textSizes at a fixed index and saves that size, which
			// onCreate maps back to the index.
			textView.setTextSize(textSizes[2]);
			saveFontSize(2);
		} else if (R.id.content_toolbar_font_normal == v.getId()) {
			textView.setTextSize(textSizes[1]);
			saveFontSize(1);
		} else if (R.id.content_toolbar_font_small == v.getId()) {
			textView.setTextSize(textSizes[0]);
			saveFontSize(0);
		} else if (R.id.content_toolbar_font == v.getId()) {
			// The font and background buttons toggle their own toolbar and force the other one
			// closed, so the two are not open together.
			startViewAnimation(fontLinearLayout);
			if (bgLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(bgLinearLayout, View.GONE, true);
			}
		} else if (R.id.content_toolbar_bg == v.getId()) {
			startViewAnimation(bgLinearLayout);
			if (fontLinearLayout.getVisibility() == View.VISIBLE) {
				startViewAnimation(fontLinearLayout, View.GONE, true);
			}
		} else if (R.id.content_toolbar_bg1 == v.getId()) {
			// Applies the dark scheme at once and saves 1, which onCreate reads back under
			// "reader_bg".
			global.setBackgroundColor(Color.BLACK);
			textView.setTextColor(0xffa9a9a9);
			pingTipView.setTextColor(0xffa9a9a9);
			hr.setBackgroundColor(0xffa9a9a9);
			titleView.setTextColor(0xffa9a9a9);

			saveReaderBg(1);
		} else if (R.id.content_toolbar_bg2 == v.getId()) {
			textView.setTextColor(Color.BLACK);
			pingTipView.setTextColor(Color.BLACK);
			hr.setBackgroundColor(Color.BLACK);
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg));

			saveReaderBg(2);
		} else if (R.id.content_toolbar_bg3 == v.getId()) {
			textView.setTextColor(Color.BLACK);
			pingTipView.setTextColor(Color.BLACK);
			hr.setBackgroundColor(Color.BLACK);
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg1));

			saveReaderBg(3);
		}
	}

	/**
	 * 保存字体大小设置
	 */
	private void saveFontSize(int index) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		// 设置字体
		e.putString("font_size", String.valueOf(textSizes[index]));
		e.commit();
	}

	private void saveReaderBg(int index) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		// 设置阅读背景
		e.putString("reader_bg", String.valueOf(index));
		e.commit();
	}

	private void startViewAnimation(View view) {
		// Toggles the view: it is shown if gone and hidden otherwise.
		startViewAnimation(view, -1, false);
	}

	/**
	 * 设置显示状态： 有动画，并布局下沉空间
	 * 
	 * @param view
	 * @param visibility
	 */
	private void startViewAnimation(View view, int visibility, boolean isForce) {
		// With isForce set, the visibility argument decides: View.GONE hides the view and any
		// other value shows it. Without isForce, the current state is flipped. Both paths use the
		// footer slide animations.
		if (isForce) {
			if (visibility == View.GONE) {
				Animation foot_out = AnimationUtils.loadAnimation(this, R.anim.foot_out_anim);
				view.setVisibility(View.GONE);
				view.startAnimation(foot_out);
			} else {
				Animation foot_in = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(foot_in);
			}
		} else {
			if (view.getVisibility() == View.GONE) {
				Animation foot_in = AnimationUtils.loadAnimation(this, R.anim.foot_in_anim);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(foot_in);
			} else {
				Animation foot_out = AnimationUtils.loadAnimation(this, R.anim.foot_out_anim);
				view.setVisibility(View.GONE);
				view.startAnimation(foot_out);
			}
		}
	}

	/**
	 * 发布微博
	 * 
	 * @param content
	 */
	public void shareToSinaWeibo(final String content) {
		Toast.makeText(TodayContentActivity.this, "正在分享", Toast.LENGTH_SHORT).show();
		// Posting runs on a worker thread. A null result or any exception counts as a failure, and
		// the outcome toast is shown back on the UI thread.
		new Thread() {
			public void run() {
				boolean sent = false;
				SinaWeibo weibo = SinaWeibo.getInstance(TodayContentActivity.this);
				try {
					if (weibo.updateStatus(content) != null) {
						sent = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				final boolean status = sent;
				runOnUiThread(new Runnable() {
					public void run() {
						if (status) {
							Toast.makeText(TodayContentActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TodayContentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			};
		}.start();
	}

	/**
	 * 对话框
	 */
	public void showNoSinaAccountDialog(final int type) {
		SimpleDialogHelper dialog = new SimpleDialogHelper("提示", "您还未设置新浪微博帐号，现在设置?", new String[] { "设置", "取消" }, 1, this);
		dialog.setSimpleDialogHelperListener(new SimpleDialogHelperListener() {

			public void OnClick(int position) {
				// The dialog's first button, position 0, opens the account settings; the other
				// button does nothing.
				if (position == 0) {
					SinaWeibo.getInstance(TodayContentActivity.this).turnToSinaAccountSetting();
				}
			}
		});
		dialog.show();
	}

	public void createFriendshipWithMe() {
		// Sends a follow request for a fixed account on a worker thread. Exceptions are only
		// printed, and no result is reported.
		new Thread() {
			public void run() {
				SinaWeibo instance = SinaWeibo.getInstance(TodayContentActivity.this);
				try {
					instance.createFriendship("1000000000");
				} catch (Exception e) {
					e.printStackTrace();

				}
			};
		}.start();
	}

	/**
	 * @param type
	 *            0 时随后打开分享对话框
	 */
	public void isCreateFriendshipWithMeDialog(final int type) {
		SimpleDialogHelper dialog = new SimpleDialogHelper("提示", "您是否关注即刻新闻?", new String[] { "关注", "取消" }, 1, this);
		dialog.setSimpleDialogHelperListener(new SimpleDialogHelperListener() {

			public void OnClick(int position) {
				// Position 0 sends the follow request. With type 0, the share dialog opens after
				// either button.
				if (position == 0) {
					createFriendshipWithMe();
				}

				if (type == 0) {
					shareDialog();
				}
			}
		});
		dialog.show();
	}

	public void saveSinaAccount(String account, String password) {
		// Marks Weibo as set up and stores the account in Jike's static fields before persisting
		// them with Jike.write.
		Jike.isWeibo = true;
		Jike.sinaAccount = account;
		Jike.sinaPassowrd = password;
		Jike.write(TodayContentActivity.this);
	}

    /**
     * 获取分享初始内容
     */
    public String getInitContent() {
    	// Offers only text copied in copy mode and not dismissed through the float view; otherwise
    	// the share text starts empty.
    	return isCopied ? clipboard.getText().toString() : "";
    }
	private void shareDialog() {
		// This shares the item shown.
		final TodayContent tc = newsTable.get(index);
		if (tc == null)
			return;
		// The title gets a full stop appended, and it counts against the limit only while box1 is
		// checked.
		final String title = tc.title + "。";
		shengyu = 140;
		Builder buider = new AlertDialog.Builder(TodayContentActivity.this);
		buider.setTitle("分享微博");
		LinearLayout ll = (LinearLayout) View.inflate(TodayContentActivity.this, R.layout.share_dialog, null);
		final TextView shengyuzishu = (TextView) ll.findViewById(R.id.shengyuzishu);
		final EditText editText = (EditText) ll.findViewById(R.id.edit_view1);
		// This text is filled in before any watcher is attached, so it is subtracted once below
		// rather than through a watcher.
		editText.setText(getInitContent());
		
		final EditText editText2 = (EditText) ll.findViewById(R.id.edit_view2);
		final CheckBox box1 = (CheckBox) ll.findViewById(R.id.check1);
		final View box2 = ll.findViewById(R.id.check2);
		box2.setVisibility(View.GONE);
		buider.setView(ll);

		final AlertDialog alertDialog = buider.create();
		alertDialog.setButton("分享", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds the post from the optional title, then the body, then "—" and the tag
				// when the tag field is not empty.
				StringBuffer sb = new StringBuffer();
				if (box1.isChecked()) {
					sb.append(title);
				}

				sb.append(editText.getText().toString());
				String tag = editText2.getText().toString();
				if (!tag.equals("")) {
					sb.append("—").append(tag);
				}
				shareToSinaWeibo(sb.toString());
			}

		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Sets the starting count: 140 minus the body length, minus the title length when box1
		// starts checked.
		shengyu = shengyu - editText.getText().length();
		if (box1.isChecked()) {
			shengyu = shengyu - title.length();
		}

		// The watchers keep shengyu as a running total. beforeTextChanged adds back the count
		// characters about to be replaced, and onTextChanged subtracts the count new ones.
		// Example: replacing 3 characters with 5 at 140 remaining gives 143, then 138.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shengyu = shengyu - count;
				if (shengyu < 0) {
					// Below zero, the label is made spannable, and the span from 2 to length minus
					// 1 skips the two-character prefix and one-character suffix, so only the
					// number turns red. The share button stays disabled until the count is 0 or
					// more again.
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shengyu = shengyu + count;
				if (shengyu < 0) {
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// The tag field uses the same counter and updates it the same way as the body field.
		editText2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shengyu = shengyu - count;
				if (shengyu < 0) {
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shengyu = shengyu + count;
				if (shengyu < 0) {
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		editText2.requestFocus();
		
		box1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Toggling the title adds or subtracts its length. Checking it with 3
					// remaining and a 10-character title leaves -7 and disables sharing.
					shengyu = shengyu - title.length();
				} else {
					shengyu = shengyu + title.length();
				}
				if (shengyu < 0) {
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}

			}
		});

		alertDialog.show();

		// AlertDialog.getButton returns null until the dialog is shown, so the initial label and
		// button state are set only after show().
		if (shengyu < 0) {
			shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
			Spannable sp = (Spannable) shengyuzishu.getText();
			sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else {
			shengyuzishu.setText("剩余" + shengyu + "字");
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
