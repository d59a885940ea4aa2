/*
 * Shows one news article from a shared list, with its picture, text and comments, and lets the
 * reader move to the neighbouring articles with horizontal flings. The static list, index and
 * newsTable are shared with the screen that opens this one. setContent draws the article stored
 * under index, fetches it in the background when it is absent, and prefetches the neighbours into
 * the same table. Comments load in pages of ten, and a posted comment is sent in the background
 * and shown at once at the top of the list. Toolbar clicks arrive in onClick, which handles copy
 * mode, favorites, font size, background, sharing to Sina Weibo and the picture screen. Font size
 * and background choices persist in the default shared preferences.
 */
package com.norteren.android.renrenso.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.norteren.jikenews.Jike;
import com.norteren.android.renrenso.R;
import com.norteren.android.renrenso.animation.Rotate3dAnimation;
import com.norteren.android.renrenso.api.Api;
import com.norteren.jikenews.model.result.ApiResult;
import com.norteren.android.renrenso.javabeans.Comments;
import com.norteren.jikenews.model.Favorite;
import com.norteren.jikenews.model.NewsContent;
import com.norteren.jikenews.ui.WebViewActivity;
import com.norteren.android.renrenso.ui.item.SimpleDialogHelper;
import com.norteren.android.renrenso.ui.manager.BitmapManager;
import com.norteren.android.renrenso.utils.JikeAsyncTask;
import com.norteren.utils.Utils;
import com.norteren.android.renrenso.weibo.SinaWeibo;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import weibo4android.Status;

/**
 * Reader screen; its touch handling switches between gesture navigation and text selection through
 * isCopyMode.
 */
public class ContentActivity extends AbstractActivity
{
	/** for gesture */
	private static final int FLING_MIN_DISTANCE_X = 150;
	/**
	 * Vertical flings must move more than 50 pixels to match a branch in onFling, where they are
	 * then ignored; horizontal flings need 150 pixels, and both need a speed above 200 pixels per
	 * second.
	 */
	private static final int FLING_MIN_DISTANCE_Y = 50;
	private static final int FLING_MIN_VELOCITY = 200;

	/**
	 * Mirrors whether the shown article's url is a key of Jike.favorites; set in setContent and
	 * flipped by the favorite button.
	 */
	private boolean isFavorite = false;
	/**
	 * While true, touches on the text select and copy instead of reaching the gesture detector, so
	 * flings and double taps stop working.
	 */
	private boolean isCopyMode = false;
	/**
	 * True once a selection has been put on the clipboard; shareDialog then prefills its first
	 * field with the clipboard text.
	 */
	private boolean isCopied = false;
	/**
	 * In copy mode, false means the next touch sets the selection anchor; true means later touches
	 * extend the selection from that anchor.
	 */
	private boolean isClicked = false;

	private ImageView picView;
	private TextView titleView;
	private EditText textView;
	private TextView floatView;
	private TextView ywyTextView;

	/**
	 * Anchor offset of the copy selection within textView's text.
	 */
	private int cur = 0;
	/**
	 * Offset under the latest copy-mode touch, the moving end of the selection.
	 */
	private int curOff = 0;
	/**
	 * Position in textSizes: 0 is small, 1 normal and 2 big, matching the font buttons.
	 */
	private int textSizeIndex = 0;
	private FrameLayout titleMain = null;
	private LinearLayout foot;
	private LinearLayout fontLinearLayout;
	private LinearLayout bgLinearLayout;
	private RelativeLayout global;

	/**
	 * Asked for more list items when the reader is on the last item and no next article is cached;
	 * cleared in onDestroy.
	 */
	public static Page page;
	/**
	 * Set only by the widget load; setContent and the click handlers read newsTable, through
	 * locals of the same name.
	 */
	public static NewsContent nc = null;
	/**
	 * Items of the list being read; each map gives an article url under hidden_url or, failing
	 * that, under key.
	 */
	public static List<Map<String, Object>> list = null;
	/**
	 * Position in list of the article shown; flings move it by one and setContent reads it.
	 */
	public static int index = 0;
	/**
	 * When true, onCreate fetches the article itself, and Back or the return button go to
	 * IndexActivity.
	 */
	public static boolean fromWiget = false;
	/**
	 * Articles by list position, filled by the widget load, the fetch in setContent and the
	 * neighbour prefetches; cleared in onDestroy.
	 */
	public static Hashtable<Integer, NewsContent> newsTable = new Hashtable<Integer, NewsContent>();
	/**
	 * Holds the comment rows; it is still null during the first setContent call from onCreate, so
	 * that call skips clearing it.
	 */
	private LinearLayout listView = null;
	/**
	 * Last comment page loaded, counted from 1; setContent resets it and allComms raises it.
	 */
	private int pageNo = 1;
	public final static int COMM_REQUEST_CODE = 1;
	private Button scBtn;
	private Comments comments; // 评论

	/**
	 * Characters left of the 140-character budget while the share dialog is open.
	 */
	private int shengyu = 140;

	private ViewGroup mContainer;
	private GestureDetector mGestureDetector = null;

	/**
	 * Comment count reported by the server, raised by one for each comment posted here so new rows
	 * get the next floor number.
	 */
	private int length;

	private int[] textSizes;

	private ScrollView scrollView = null;

	private boolean isComment = false;

	/**
	 * Index into face_id of the face picked in the comment dialog, or -1 when none is picked.
	 */
	private int faceId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		// The layout is shared with the program's reader, which has no comments.
		findViewById(R.id.comment_area).setVisibility(View.VISIBLE);

		// The detector is fed from both the scroll view and the text view touch listeners below.
		mGestureDetector = new GestureDetector(mOnGestureListener);
		mGestureDetector.setOnDoubleTapListener(mOnDoubleTapListener);

		mContainer = (ViewGroup) findViewById(R.id.container);
		// Keeps the drawing cache during animations, since the flip animates the whole container.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		titleMain = (FrameLayout) findViewById(R.id.content_head_content);
		foot = (LinearLayout) findViewById(R.id.contentBar);
		global = (RelativeLayout) findViewById(R.id.content_global);
		fontLinearLayout = (LinearLayout) findViewById(R.id.reader_font_toolbar);
		bgLinearLayout = (LinearLayout) findViewById(R.id.reader_bg_toolbar);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// In copy mode the touch is left to the scroll view; otherwise the detector's result is
		// returned, and as its handlers return false the scroll view still scrolls.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return isCopyMode ? false : mGestureDetector.onTouchEvent(event);
			}
		});
		Jike.readFavorites(this);
		scBtn = (Button) findViewById(R.id.content_toolbar_sc);
		picView = (ImageView) findViewById(R.id.content_img);
		titleView = (TextView) findViewById(R.id.content_title);
		textView = (EditText) findViewById(R.id.content_text);
		floatView = (TextView) findViewById(R.id.float_view);
		// Tapping the floating view collapses the selection to its anchor and resets isClicked, so
		// the next touch sets a new anchor.
		floatView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				floatView.setVisibility(View.GONE);
				Selection.setSelection(textView.getEditableText(), cur, cur);
				isCopied = false;
				isClicked = false;
				textView.setCursorVisible(false);
			}
		});
		textView.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean retValue = false;
				if (isCopyMode)
				{
					textView.setCursorVisible(true);
					fontLinearLayout.setVisibility(View.GONE);
					bgLinearLayout.setVisibility(View.GONE);
					Layout layout = textView.getLayout();
					// The touch y plus the current scroll gives the layout line, and the touch x
					// gives the character offset on that line.
					int line = layout.getLineForVertical(textView.getScrollY() + (int) event.getY());
					curOff = layout.getOffsetForHorizontal(line, (int) event.getX());
					// The first touch after entering copy mode, or after a reset, only places the
					// caret at the anchor.
					if (!isClicked)
					{
						cur = layout.getOffsetForHorizontal(line, (int) event.getX());
						Selection.setSelection(textView.getEditableText(), cur, cur);
						isClicked = true;
					}
					else
					{
						// Later touches select from the anchor to the touch and copy that text;
						// subSequence needs ordered bounds because the selection can run
						// backwards, e.g. anchor 40 and touch 12 copy characters 12 to 39.
						floatView.setVisibility(View.VISIBLE);
						Selection.setSelection(textView.getEditableText(), cur, curOff);
						textView.invalidate();
						String txt = null;
						if (curOff >= cur)
							txt = textView.getEditableText().subSequence(cur, curOff).toString();
						else
							txt = textView.getEditableText().subSequence(curOff, cur).toString();
						clipboard.setText(txt);
						isCopied = true;
					}
					// Consuming the event keeps the gesture detector from acting while text is
					// being selected.
					retValue = true;
				}
				else
					retValue = mGestureDetector.onTouchEvent(event);
				return retValue;
			}
		});

		// Coming from the widget, the article is fetched from the list item's hidden_url and
		// stored under index before setContent draws it; otherwise setContent uses the table or
		// fetches the article itself.
		if (fromWiget)
		{
			new JikeAsyncTask<ApiResult<NewsContent>>(this)
			{
				@Override
				protected ApiResult<NewsContent> doInBackground()
				{
					ApiResult<NewsContent> result = null;
					try
					{
						String url = (String) list.get(index).get("hidden_url");
						result = Api.getNewsContent(url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// A thrown exception and a null result both end in the network toast in
						// onPostExec.
						result = null;
					}
					return result;
				}

				@Override
				protected void onPostExec(ApiResult<NewsContent> result)
				{
					if ((result != null) && (result.isSuccess()))
					{
						nc = result.data;
						newsTable.put(index, result.data);
						setContent();
					}
					else if ((result != null) && (result.info != null))
						Toast.makeText(ContentActivity.this, result.info, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ContentActivity.this, "检查网络异常", Toast.LENGTH_SHORT).show();
				}
			}.execute();
		}
		else
		{
			setContent();
		}
		// Found after the first setContent call; the comment thread posts its refresh to the UI
		// thread, which runs it only after onCreate returns.
		listView = (LinearLayout) findViewById(R.id.comment_list);

		// Each fontsizevalue entry must parse as an int, or onCreate throws.
		String[] ss = getResources().getStringArray(R.array.fontsizevalue);
		textSizes = new int[ss.length];
		for (int i = 0; i < ss.length; i++)
			textSizes[i] = Integer.parseInt(ss[i]);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// font_size holds a size value, not a position (see saveFontSize); Utils.indexOf maps it
		// back to a position, and an empty or unknown value falls back to position 1.
		String s = sp.getString("font_size", "");
		// Background "1", the default, is black with gray text; "2" and any other value use one of
		// the two reader drawables with black text.
		String t = sp.getString("reader_bg", "1");
		/** reader_bg */
		if ("1".equals(t))
		{
			titleView.setTextColor(0xFFA9A9A9);
			textView.setTextColor(0xFFA9A9A9);
			setBgComm(0);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(0xFFA9A9A9);
			global.setBackgroundColor(Color.BLACK);
		}
		else if ("2".equals(t))
		{
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			textView.setTextColor(Color.BLACK);
			setBgComm(1);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(Color.BLACK);
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg));
		}
		else
		{
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			textView.setTextColor(Color.BLACK);
			setBgComm(2);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(Color.BLACK);
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg1));
		}
		textSizeIndex = Utils.indexOf(ss, s);
		if (textSizeIndex < 0 || textSizeIndex >= ss.length)
		{
			textSizeIndex = 1;
		}
		textView.setTextSize(textSizes[textSizeIndex]);

		clipboard.setText("");
		// Highlights the button of the current size; positions 0, 1 and 2 are small, normal and
		// big.
		switch (textSizeIndex)
		{
			case 0:
				findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big);
				findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal);
				findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small_selected);
				break;
			case 1:
				findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big);
				findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal_selected);
				findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small);
				break;
			case 2:
				findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big_selected);
				findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal);
				findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small);
				break;
		}
		((Button) findViewById(R.id.all_comms)).setEnabled(false);
		onChangeSkin();
	}

	/**
	 * The shared table and page are cleared so the next reader starts empty; background fetches
	 * still running see isFinishing and store nothing.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		newsTable.clear();
		page = null;
	}

	/**
	 * Draws the article stored under index, then loads its first comment page and prefetches the
	 * neighbours; when the article is absent it fetches it and calls itself again on the UI
	 * thread.
	 */
	private void setContent()
	{
		if (listView != null)
		{
			listView.removeAllViews();
		}
		// Shadows the static nc; everything below uses the table entry for the current index.
		final NewsContent nc = newsTable.get(index);
		if (nc != null)
		{
			titleView.setText(nc.title);

			// small_pic is a hex string turned into bytes and decoded; the bitmap is scaled to
			// half the screen width and 40% of its height, e.g. 240 by 320 on a 480 by 800 screen,
			// then drawn together with the content_big bitmap, and any failure hides the picture.
			if (!"".equals(nc.small_pic))
			{
				try
				{
					picView.setVisibility(View.VISIBLE);
					byte[] data = Utils.hex2byte(nc.small_pic);
					Bitmap content_img = BitmapManager.decodeByteArray(data, 0, data.length);

					BitmapDrawable bitmapDrawable = new BitmapDrawable(content_img);

					BitmapDrawable bitmapDrawable1 = (BitmapDrawable) Utils
							.zoomDrawable(	bitmapDrawable,
											(int) (getWindowManager().getDefaultDisplay().getWidth() * 0.5f),
											(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.4f));

					BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.content_big);

					Bitmap newbig = Utils.drawBitmapAtBitmap(bitmapDrawable1.getBitmap(), bd.getBitmap(), displayMetrics);

					picView.setImageDrawable(new BitmapDrawable(newbig));
				}
				catch (Exception e)
				{
					picView.setVisibility(View.GONE);
				}
			}
			else
			{
				picView.setVisibility(View.GONE);
			}
			textView.setText(nc.content);
			ywyTextView = (TextView) findViewById(R.id.yuanwangye);
			// Underlined text that opens the article's source page in WebViewActivity, with the
			// menu label passed alongside.
			ywyTextView.setText(Html.fromHtml("<u>查看原网页</u>"));
			ywyTextView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(ContentActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", nc.from_url);
					bundle.putString("menu", "返回新闻内容");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			// When Jike.favorites is null, isFavorite keeps the value from the article shown
			// before.
			if (Jike.favorites != null)
				isFavorite = Jike.favorites.containsKey(nc.url);
			scBtn.setSelected(isFavorite);
			if (isFavorite)
			{
				scBtn.setBackgroundResource(R.drawable.sc_1);
			}
			else
			{
				scBtn.setBackgroundResource(R.drawable.sc);
			}

			((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
			// Loads comment page 1 with 10 per page; pageNo is reset here so allComms continues
			// from page 2, and on failure the list stays empty.
			new Thread()
			{
				public void run()
				{
					pageNo = 1;
					ApiResult<Comments> rs = Api.getComment(nc.comments_url, 10, 1);
					if (rs.isSuccess())
					{
						comments = rs.data;
						length = comments.records_count;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								refreshCommentList(comments, 0);
							}
						});
					}
				}
			}.start();
			/*
			 * prefetch
			 */
			if ((newsTable.get(index + 1) == null) && (list != null))
			{
				// The next article is prefetched only when it is not cached yet; on the last item
				// of the list, page is asked for more items instead.
				if (index < list.size() - 1)
				{
					// The position is taken now: a fling may change the static index before the
					// thread runs.
					final int next = index + 1;
					new Thread()
					{
						public void run()
						{
							// Items give their url under hidden_url, or under key when that is
							// missing.
							Map<String, Object> map = list.get(next);
							String url = (String) map.get("hidden_url");
							if (url == null)
								url = (String) map.get("key");
							ApiResult<NewsContent> rs = Api.getNewsContent(url);
							// Nothing is kept once the screen is finishing: onDestroy clears
							// the shared table.
							if ((rs != null) && (rs.isSuccess()) && !isFinishing())
							{
								newsTable.put(next, rs.data);
							}
						}
					}.start();
				}
				else
				{
					if (page != null)
					{
						page.nextPage();
					}
				}
			}
			// The previous article is prefetched under the same rules, and only when index is
			// above 0.
			if ((newsTable.get(index - 1) == null) && (list != null) && (list.size() > 0) && (index > 0))
			{
				final int previous = index - 1;
				new Thread()
				{
					public void run()
					{
						Map<String, Object> map = list.get(previous);
						String url = (String) map.get("hidden_url");
						if (url == null)
							url = (String) map.get("key");
						ApiResult<NewsContent> rs = Api.getNewsContent(url);
						if ((rs != null) && (rs.isSuccess()) && !isFinishing())
						{
							newsTable.put(previous, rs.data);
						}
					}
				}.start();
			}
		}
		else
		{
			// The position is captured as at before the thread starts; once stored, setContent
			// runs again on the UI thread and draws whatever index then holds, and a failed fetch
			// leaves the screen as it is with no retry.
			final int at = index;
			new Thread()
			{
				public void run()
				{
					if ((list != null) && (at < list.size()))
					{
						Map<String, Object> map = list.get(at);
						String url = (String) map.get("hidden_url");
						if (url == null)
							url = (String) map.get("key");
						ApiResult<NewsContent> rs = Api.getNewsContent(url);
						if ((rs != null) && (rs.isSuccess()) && !isFinishing())
						{
							newsTable.put(at, rs.data);
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									setContent();
								}
							});
						}
					}
				}
			}.start();
		}
	}

	OnGestureListener mOnGestureListener = new OnGestureListener()
	{
		public boolean onDown(MotionEvent event)
		{
			return false;
		}

		// A fling counts as horizontal when the finger moves more than 150 pixels at over 200
		// pixels per second; e.g. from x 400 to x 200 gives 200, moving to the previous article.
		// Exceptions are swallowed and the method always returns false.
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			try
			{
				/* 向左滑动 */
				if (((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE_X) && (Math.abs(velocityX) > FLING_MIN_VELOCITY))
				{
					if (list != null)
					{
						if (index == 0)
						{
							Toast.makeText(ContentActivity.this, "没有上一条新闻", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The index moves first so the setContent that follows draws the new
							// article while the container flips.
							index = index - 1;
							applyRotation(-1, 180, 90);
							setContent();
						}
					}
				}
				/* 向右滑动 */
				else if (((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE_X) && (Math.abs(velocityX) > FLING_MIN_VELOCITY))
				{
					if (list != null)
					{
						if (index < list.size() - 1)
						{
							index = index + 1;
							// Position 0 makes SwapViews finish with the rotation from -90
							// degrees, the direction used for the next article.
							applyRotation(0, 0, 90);
							setContent();
						}
						else
							Toast.makeText(ContentActivity.this, "没有下一条新闻", Toast.LENGTH_SHORT).show();
					}
				}
				else if (((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE_Y) && (Math.abs(velocityY) > FLING_MIN_VELOCITY))
				{
				}
				else if (((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE_Y) && (Math.abs(velocityY) > FLING_MIN_VELOCITY))
				{
				}
			}
			catch (Exception e)
			{
			}
			return false;
		}

		public void onLongPress(MotionEvent e)
		{
		}

		// Any scroll hides whichever of the font and background toolbars is showing.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if ((bgLinearLayout.getVisibility() == View.VISIBLE))
			{
				startViewAnimation(bgLinearLayout, View.GONE, true);
			}
			if ((fontLinearLayout.getVisibility() == View.VISIBLE))
			{
				startViewAnimation(fontLinearLayout, View.GONE, true);
			}
			return false;
		}

		public void onShowPress(MotionEvent e)
		{
		}

		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	};

	/**
	 * Builds the first half of a flip from start to end degrees about the container's center,
	 * lasting 500 ms and speeding up; fillAfter keeps its end state, and position -1 makes
	 * SwapViews use the second half for the previous article.
	 */
	private void applyRotation(int position, float start, float end)
	{
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * Whoever sets the static page supplies more list items through nextPage.
	 */
	public interface Page
	{
		void nextPage();
	}

	/**
	 * onAnimationStart posts SwapViews; the startAnimation call in SwapViews replaces the
	 * first-half animation on the container.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{
		private final int mPosition;

		private DisplayNextView(int position)
		{
			mPosition = position;
		}

		public void onAnimationStart(Animation animation)
		{
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationEnd(Animation animation)
		{
		}

		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * A double tap toggles the header and footer with their slide animations; hiding them also
	 * hides both toolbars without animation.
	 */
	OnDoubleTapListener mOnDoubleTapListener = new OnDoubleTapListener()
	{
		public boolean onDoubleTap(MotionEvent event)
		{
			Log.i("MyGesture", "onDoubleTap");

			int isVisible = titleMain.getVisibility();
			if (isVisible == View.GONE)
			{
				Animation head_in_anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.head_in_anim);
				titleMain.setVisibility(View.VISIBLE);
				titleMain.startAnimation(head_in_anim);
				Animation foot_in_anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_in_anim);
				foot.setVisibility(View.VISIBLE);
				foot.startAnimation(foot_in_anim);
			}
			else
			{
				Animation head_out_anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.head_out_anim);
				titleMain.setVisibility(View.GONE);
				titleMain.startAnimation(head_out_anim);

				Animation foot_out_anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_out_anim);
				foot.setVisibility(View.GONE);
				foot.startAnimation(foot_out_anim);

				fontLinearLayout.setVisibility(View.GONE);
				bgLinearLayout.setVisibility(View.GONE);
			}
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent event)
		{
			Log.i("MyGesture", "onDoubleTapEvent");
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			Log.i("MyGesture", "onSingleTapConfirmed");
			return false;
		}
	};

	/**
	 * Second half of a flip: position above -1 turns from -90 to 0 degrees and position -1 from 90
	 * to 0, over 500 ms while slowing down.
	 */
	private final class SwapViews implements Runnable
	{
		private final int mPosition;

		public SwapViews(int position)
		{
			mPosition = position;
		}

		public void run()
		{
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition > -1)
			{
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
			}
			else
			{
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * use 0 replaces the rows and any other value appends them. The button is enabled when the
	 * rows loaded through this page are fewer than the server's count, e.g. page 2 with 10
	 * comments gives 20, below 35; the button is never disabled here.
	 */
	private void refreshCommentList(Comments comments, int use)
	{
		if (use == 0)
			listView.removeAllViews();
		int val = (pageNo - 1) * 10 + comments.comments.length;
		if (val < comments.records_count)
			((Button) findViewById(R.id.all_comms)).setEnabled(true);
		// Comment text is gray on the black background "1" and black on the others, as in
		// onCreate.
		String t = PreferenceManager.getDefaultSharedPreferences(this).getString("reader_bg", "1");
		int color;
		if ("1".equals(t))
		{
			color = 0xFFA9A9A9;
		}
		else
		{
			color = Color.BLACK;
		}
		// Floors count down from the total: with 35 records on page 2, item 0 is 35 - (10 + 0) =
		// 25. Columns 0, 2 and 3 hold the time, the text and the face index; a face that fails to
		// parse keeps the layout's image.
		for (int i = 0, len = comments.comments.length; i < len; i++)
		{
			View view = View.inflate(this, R.layout.comment_item, null);
			((TextView) view.findViewById(R.id.name)).setText(comments.records_count - ((pageNo - 1) * 10 + i) + "楼");
			((TextView) view.findViewById(R.id.time)).setText(comments.comments[i][0]);
			try
			{
				((ImageView) view.findViewById(R.id.comment_face)).setImageResource(changeFace(comments.comments[i][3]));
			}
			catch (Exception e)
			{
			}
			((TextView) view.findViewById(R.id.comment_text)).setText(comments.comments[i][2]);
			((TextView) view.findViewById(R.id.comment_text)).setTextColor(color);

			listView.addView(view);
		}
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			// The request returns from the weibo account binding. 100 means failure and 101
			// success.
			case SinaWeibo.SINA_WEIBO_BINDING:
			{
				switch (resultCode)
				{
					case 100:
						Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
						break;
					case 101:
						Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
						// After binding, a share request asks about following and then opens the
						// share dialog (type 0), while a pending comment reopens the comment
						// dialog.
						if (!isComment)
							isCreateFriendshipWithMeDialog(0);
						else
						{
							isComment = false;
							sendComment(null);
						}
						break;

					default:
						break;
				}
				break;
			}

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Five faces; comment data and faceId index into this array.
	 */
	public int[] face_id = { R.raw.face0, R.raw.face1, R.raw.face2, R.raw.face3, R.raw.face4 };

	/**
	 * A value that is not a number from 0 to 4 throws; both callers catch it and leave the face
	 * image unset.
	 */
	private int changeFace(String st)
	{
		return face_id[Integer.parseInt(st)];
	}

	/**
	 * Only night mode changes the header; otherwise the layout's background stays.
	 */
	private void onChangeSkin()
	{
		if (Utils.isNightModel(this))
		{
			titleMain.setBackgroundResource(R.drawable.index_title_bg_night);
		}
	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}

	/**
	 * After a widget launch, Back returns to IndexActivity, removing activities above it, and
	 * resets the flag so later screens behave normally.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (fromWiget))
		{
			Intent intent = new Intent(this, IndexActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
			fromWiget = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches toolbar clicks by view id, and by identity for the favorite button and the
	 * picture.
	 */
	public void onClick(View v)
	{
		if (R.id.content_return_btn == v.getId())
		{
			if (fromWiget)
			{
				Intent intent = new Intent(this, IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				fromWiget = false;
			}
			finish();
		}
		else if (R.id.content_toolbar_copy == v.getId())
		{
			// Entering copy mode clears the clipboard and resets the anchor, so the next touch on
			// the text starts a new selection.
			if (!isCopyMode)
			{
				clipboard.setText("");
				isCopyMode = true;
				isClicked = false;
				v.setBackgroundResource(R.drawable.copy_1);
				textView.requestFocus();
				Toast.makeText(this, "文本选择模式", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Leaving copy mode collapses the selection at its last touched end and hides the
				// floating view.
				Selection.setSelection(textView.getEditableText(), curOff, curOff);
				isCopyMode = false;
				textView.setCursorVisible(false);
				textView.clearFocus();
				v.setBackgroundResource(R.drawable.copy);
				floatView.setVisibility(View.GONE);
				Toast.makeText(this, "正常浏览模式", Toast.LENGTH_SHORT).show();
			}
		}
		else if (scBtn == v)
		{
			// Acts only when the shown article is in the table, so nothing happens while it is
			// still loading.
			final NewsContent nc = newsTable.get(index);
			if (nc != null)
			{
				if (isFavorite)
				{
					// Removing deletes the saved article and its favorites entry, then writes the
					// favorites.
					nc.delete();
					Jike.favorites.remove(nc.url);
					Jike.writeFavorites(this);
					isFavorite = false;
					scBtn.setSelected(false);
					scBtn.setBackgroundResource(R.drawable.sc);
					Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Adding requires mounted external storage; without it the state is left
					// unchanged.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						Toast.makeText(this, "收藏失败，请确认是否装有SD卡", Toast.LENGTH_SHORT).show();
					}
					else
					{
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
						// With the fav preference at "1", the default, the article content is
						// written too, and a failed write stops before anything is marked;
						// otherwise only the favorites entry is recorded.
						String fav = sp.getString("fav", "1");
						if (fav.equals("1"))
						{
							if (!nc.write(this))
							{
								Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
								return;
							}
							if (DEBUG)
								System.out.println("save content");
						}
						else
						{
							if (DEBUG)
								System.out.println("no save content");
						}
						Jike.favorites.put(nc.url, new Favorite(nc.url, nc.title));
						Jike.writeFavorites(this);
						isFavorite = true;
						scBtn.setSelected(true);
						scBtn.setBackgroundResource(R.drawable.sc_1);
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (R.id.content_toolbar_tp == v.getId())
		{
			// Without a Weibo account, the account dialog is offered instead of the share dialog.
			if (!Jike.isWeibo)
			{
				showNoSinaAccountDialog(0);
			}
			else
			{
				shareDialog();
			}
		}
		else if (R.id.content_toolbar_font_big == v.getId())
		{
			findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big_selected);
			findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal);
			findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small);
			// saveFontSize stores the size value itself, which onCreate maps back to position 2 on
			// the next open.
			textView.setTextSize(textSizes[2]);
			saveFontSize(2);
		}
		else if (R.id.content_toolbar_font_normal == v.getId())
		{
			findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big);
			findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal_selected);
			findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small);
			textView.setTextSize(textSizes[1]);
			saveFontSize(1);
		}
		else if (R.id.content_toolbar_font_small == v.getId())
		{
			findViewById(R.id.content_toolbar_font_big).setBackgroundResource(R.drawable.font_big);
			findViewById(R.id.content_toolbar_font_normal).setBackgroundResource(R.drawable.font_normal);
			findViewById(R.id.content_toolbar_font_small).setBackgroundResource(R.drawable.font_small_selected);
			textView.setTextSize(textSizes[0]);
			saveFontSize(0);
		}
		else if (R.id.content_toolbar_font == v.getId())
		{
			// The font toolbar toggles, and the background toolbar is hidden if showing, so at
			// most one shows.
			startViewAnimation(fontLinearLayout);
			if ((bgLinearLayout.getVisibility() == View.VISIBLE))
			{
				startViewAnimation(bgLinearLayout, View.GONE, true);
			}
		}
		else if (R.id.content_toolbar_bg == v.getId())
		{
			startViewAnimation(bgLinearLayout);
			if ((fontLinearLayout.getVisibility() == View.VISIBLE))
			{
				startViewAnimation(fontLinearLayout, View.GONE, true);
			}
		}
		else if (R.id.content_toolbar_bg1 == v.getId())
		{
			// The three background buttons save "1", "2" and "3", matching the three branches in
			// onCreate, and recolor existing comment rows through setBgComm.
			global.setBackgroundColor(Color.BLACK);
			textView.setTextColor(0xFFA9A9A9);
			setBgComm(0);
			titleView.setTextColor(0xFFA9A9A9);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(0xFFA9A9A9);
			saveReaderBg(1);
		}
		else if (R.id.content_toolbar_bg2 == v.getId())
		{
			textView.setTextColor(Color.BLACK);
			setBgComm(1);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(Color.BLACK);
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg));
			saveReaderBg(2);
		}
		else if (R.id.content_toolbar_bg3 == v.getId())
		{
			setBgComm(2);
			textView.setTextColor(Color.BLACK);
			((TextView) findViewById(R.id.comment_tip)).setTextColor(Color.BLACK);
			titleView.setTextColor(getResources().getColor(R.color.darkblue));
			global.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_bg1));
			saveReaderBg(3);
		}
		else if (picView == v)
		{
			// The image urls are handed over through PictureActivity's static field before the
			// activity starts.
			NewsContent nc = newsTable.get(index);
			if (nc != null)
			{
				if ((nc.imgUrl != null) && (nc.imgUrl.length > 0))
				{
					PictureActivity.imgUrl = nc.imgUrl;
					startActivity(new Intent(this, PictureActivity.class));
				}
				else
				{
					Toast.makeText(this, "暂无图片", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The parameter shadows the static index. E.g. index 2 stores the third fontsizevalue entry as
	 * a string.
	 */
	private void saveFontSize(int index)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = sp.edit();
		e.putString("font_size", String.valueOf(textSizes[index]));
		e.commit();
	}

	/**
	 * Stored as a string, since onCreate and refreshCommentList read reader_bg with getString.
	 */
	private void saveReaderBg(int index)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor e = sp.edit();
		e.putString("reader_bg", String.valueOf(index));
		e.commit();
	}

	/**
	 * Toggles the view between shown and gone.
	 */
	private void startViewAnimation(View view)
	{
		startViewAnimation(view, -1, false);
	}

	/**
	 * Both branches use the footer's slide animations whichever view is given.
	 */
	private void startViewAnimation(View view, int visibility, boolean isForce)
	{
		// isForce true forces the given state: GONE hides, anything else shows. isForce false
		// ignores the visibility and toggles.
		if (isForce)
		{
			if (visibility == View.GONE)
			{
				Animation anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_out_anim);
				view.setVisibility(View.GONE);
				view.startAnimation(anim);
			}
			else
			{
				Animation anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_in_anim);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(anim);
			}
		}
		else
		{
			if (view.getVisibility() == View.GONE)
			{
				Animation anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_in_anim);
				view.setVisibility(View.VISIBLE);
				view.startAnimation(anim);
			}
			else
			{
				Animation anim = AnimationUtils.loadAnimation(ContentActivity.this, R.anim.foot_out_anim);
				view.setVisibility(View.GONE);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * Posts content as a Weibo status in the background; success means updateStatus returned
	 * non-null. On success with a non-null comm, a comment "@" plus the user's name, "分享了微博。" and
	 * comm is posted through doComment with no face.
	 */
	private void shareToSinaWeibo(final String content, final String comm)
	{
		Toast.makeText(this, "正在分享", Toast.LENGTH_SHORT).show();
		new Thread()
		{
			public void run()
			{
				SinaWeibo sinaWeibo = SinaWeibo.getInstance(ContentActivity.this);
				boolean status = false;
				Status user = null;
				try
				{
					user = sinaWeibo.updateStatus(content);
					if (user != null)
						status = true;
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				final boolean status1 = status;
				final Status user1 = user;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (status1)
						{
							if (comm != null)
							{
								String name = user1.getUser().getName();
								String contents = new StringBuffer().append("@").append(name).append("分享了微博。").append(comm)
										.toString();
								doComment(contents, -1);
							}
							Toast.makeText(ContentActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ContentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Position 0, the first button, opens the Sina account settings; any other position does
	 * nothing.
	 */
	private void showNoSinaAccountDialog(final int type)
	{
		SimpleDialogHelper simpleDialogHelper = new SimpleDialogHelper("提示", "您还未设置新浪微博帐号，现在设置?", new String[] {
				"设置",
				"取消" }, 1, this);
		simpleDialogHelper.setSimpleDialogHelperListener(new SimpleDialogHelper.SimpleDialogHelperListener()
		{
			@Override
			public void OnClick(int position)
			{
				if (position == 0)
				{
					SinaWeibo.getInstance(ContentActivity.this).turnToSinaAccountSetting();
				}
			}
		});
		simpleDialogHelper.show();
	}

	/**
	 * Follows a fixed Weibo account in the background; failures are only printed.
	 */
	private void createFriendshipWithMe()
	{
		new Thread()
		{
			public void run()
			{
				SinaWeibo sinaWeibo = SinaWeibo.getInstance(ContentActivity.this);
				try
				{
					sinaWeibo.createFriendship("YOUR_WEIBO_USER_ID");
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Position 0 follows the account; with type 0 the share dialog opens afterwards whichever
	 * button was pressed.
	 */
	private void isCreateFriendshipWithMeDialog(final int type)
	{
		SimpleDialogHelper simpleDialogHelper = new SimpleDialogHelper("提示", "您是否关注即刻新闻?", new String[] { "关注", "取消" },
				1, this);
		simpleDialogHelper.setSimpleDialogHelperListener(new SimpleDialogHelper.SimpleDialogHelperListener()
		{
			@Override
			public void OnClick(int position)
			{
				if (position == 0)
				{
					createFriendshipWithMe();
				}
				if (type == 0)
				{
					shareDialog();
				}
			}
		});

		simpleDialogHelper.show();
	}

	/**
	 * Copied text prefills the share dialog only after a selection was actually copied.
	 */
	private String getInitContent()
	{
		return isCopied ? clipboard.getText().toString() : "";
	}

	private void shareDialog()
	{
		// This shares the article shown; a null title becomes the text "null" rather than throwing.
		final NewsContent nc = newsTable.get(index);
		if (nc == null)
			return;
		// The 。 is counted in the budget whenever the title checkbox is on.
		final String title = nc.title + "。";
		final String url = nc.from_url;
		// The budget starts at 140 and is lowered by the prefilled text, by the title if its box
		// is checked, and by a fixed 10 for the link whatever its length; e.g. a 25-character
		// title and no prefill leave 115.
		shengyu = 140;
		Builder buider = new AlertDialog.Builder(this);
		buider.setTitle("分享微博");
		LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.share_dialog, null);
		final TextView shengyuzishu = (TextView) ll.findViewById(R.id.shengyuzishu);
		final EditText editText = (EditText) ll.findViewById(R.id.edit_view1);
		editText.setText(getInitContent());
		final EditText editText2 = (EditText) ll.findViewById(R.id.edit_view2);
		final CheckBox box1 = (CheckBox) ll.findViewById(R.id.check1);
		final CheckBox box2 = (CheckBox) ll.findViewById(R.id.check2);
		buider.setView(ll);
		final AlertDialog alertDialog = buider.create();
		// The message is the title if checked, the first field, a "—" with the second field if
		// that is not empty, and the url if checked.
		alertDialog.setButton("分享", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				StringBuffer sb = new StringBuffer();
				if (box1.isChecked())
					sb.append(title);
				sb.append(editText.getText().toString());
				String text = editText2.getText().toString();
				if (!text.equals(""))
					sb.append("—").append(text);
				if (box2.isChecked())
					sb.append(url);
				// The second field goes along as comm even when empty, so a successful share
				// always also posts a comment.
				shareToSinaWeibo(sb.toString(), text);
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		// The watchers and checkbox listeners below keep shengyu current, and the same update
		// turns a negative count red and disables the share button.
		shengyu -= editText.getText().length();
		if (box1.isChecked())
		{
			shengyu -= title.length();
		}
		if (box2.isChecked())
		{
			shengyu -= 10;
		}
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Characters inserted are subtracted here after beforeTextChanged added back those
				// replaced; replacing 3 characters with 5 gives +3 then -5, a net -2.
				shengyu -= count;
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					// The red span runs from index 2 to one before the end, covering the number
					// between "剩余" and "字"; for "剩余-5字" it covers "-5".
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// BUTTON1 is the positive button set by setButton, here the share button.
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				shengyu += count;
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		editText2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				shengyu -= count;
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				shengyu += count;
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		editText2.requestFocus();

		box1.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking the title box spends its length and unchecking returns it.
				if (isChecked)
					shengyu -= title.length();
				else
					shengyu += title.length();
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}
			}
		});
		box2.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The link always counts as 10 characters in the budget.
				if (isChecked)
					shengyu -= 10;
				else
					shengyu += 10;
				if (shengyu < 0)
				{
					shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
					Spannable sp = (Spannable) shengyuzishu.getText();
					sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
				}
				else
				{
					shengyuzishu.setText("剩余" + shengyu + "字");
					alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
				}
			}
		});
		// The initial count is applied only after show, because getButton needs the dialog shown
		// to return its button.
		alertDialog.show();
		if (shengyu < 0)
		{
			shengyuzishu.setText("剩余" + shengyu + "字", BufferType.SPANNABLE);
			Spannable sp = (Spannable) shengyuzishu.getText();
			sp.setSpan(new ForegroundColorSpan(Color.RED), 2, sp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);
		}
		else
		{
			shengyuzishu.setText("剩余" + shengyu + "字");
			alertDialog.getButton(AlertDialog.BUTTON1).setEnabled(true);
		}
	}

	/**
	 * Opens the comment dialog with a face grid; tapping a face picks it and tapping the preview
	 * clears it, and a passing send publishes the comment and may share it to Weibo.
	 */
	public void sendComment(View view)
	{
		Builder buider = new AlertDialog.Builder(this);
		buider.setTitle("请输入评论内容");
		LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.commit_dialog, null);
		final ImageView faceIv = (ImageView) ll.findViewById(R.id.commit_face);
		final EditText editText = (EditText) ll.findViewById(R.id.edit_view);
		final GridView gridView = (GridView) ll.findViewById(R.id.face_gridview);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// One grid cell per entry of face_id, so grid positions equal face indices.
		for (int i = 0; i < face_id.length; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("face_item", face_id[i]);
			list.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.face_grid_item, new String[] { "face_item" }, new int[] { R.id.face_item });
		gridView.setAdapter(simpleAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				faceIv.setImageResource(face_id[position]);
				faceId = position;
			}
		});
		faceIv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v instanceof ImageView)
				{
					((ImageView) v).setImageDrawable(null);
					faceId = -1;
				}
			}
		});
		final CheckBox woboCheckBox = (CheckBox) ll.findViewById(R.id.share_wobo);
		if (Jike.isWeibo)
			woboCheckBox.setChecked(true);
		buider.setView(ll);
		final AlertDialog alertDialog = buider.create();
		alertDialog.setButton("发送", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String content = editText.getText().toString(); // 评论内容
				// Empty text without a face is refused; any text under 3 characters is refused
				// next, so a face with no text gets the 3-character message.
				if (content.equals("") && faceId == -1)
				{
					try
					{
						// The dialog's private mShowing flag is set by reflection: false keeps the
						// dialog open after this click for correction, and true lets it close as
						// usual.
						Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(alertDialog, false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Toast.makeText(ContentActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				}
				else if (content.length() < 3)
				{
					try
					{
						Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(alertDialog, false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Toast.makeText(ContentActivity.this, "必须输入3个字以上", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try
					{
						Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(alertDialog, true);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					doComment(content, faceId);
					// Clearing isComment stops a later binding result from reopening this dialog.
					isComment = false;
					Toast.makeText(ContentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					faceId = -1;
					if (woboCheckBox.isChecked())
					{
						NewsContent nc = newsTable.get(index);
						if (nc != null)
						{
							String title = "《" + nc.title + "》"; // 新闻title
							String url = " 详情" + nc.from_url;
							StringBuffer sb = new StringBuffer();
							// The budget is 140 minus the wrapped title and the " 详情" link text.
							// Content that exceeds it is cut to 10 characters less than the
							// budget (to none below 10), with "..." added. Example: a 20-character
							// title and a 30-character link give max 90. A 100-character comment
							// becomes 80 characters plus "...", 83 in total.
							int max = 140 - title.length();
							sb.append(title);
							max -= url.length();
							if (content.length() > max)
								content = content.substring(0, Math.max(0, max - 10)) + "...";
							sb.append(content);
							sb.append(url);
							shareToSinaWeibo(sb.toString(), null);
						}
					}
				}
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(alertDialog, true);
					isComment = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		alertDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				try
				{
					Field field = alertDialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(alertDialog, true);
					isComment = false;
					alertDialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		woboCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// Checking Weibo without an account closes this dialog and offers setup;
					// isComment stays true, so a successful binding reopens the comment dialog
					// through onActivityResult.
					if (!Jike.isWeibo)
					{
						alertDialog.dismiss();
						showNoSinaAccountDialog(1);
						woboCheckBox.setChecked(false);
					}
				}
			}
		});
		alertDialog.show();
		// Set after show so onActivityResult can tell a binding for a comment from one for
		// sharing.
		isComment = true;
	}

	/**
	 * Loads the next comment page in the background and appends it; the button stays disabled
	 * until refreshCommentList finds more remaining, e.g. 20 of 35 shown after page 2.
	 */
	public void allComms(View v)
	{
		// The comments are those of the article shown.
		final NewsContent nc = newsTable.get(index);
		if (nc == null)
			return;
		new Thread()
		{
			public void run()
			{
				// pageNo rises on the background thread before the request, so refreshCommentList
				// numbers the floors of the new page from it.
				pageNo++;
				ApiResult<Comments> rs = Api.getComment(nc.comments_url, 10, pageNo);
				if (rs.isSuccess())
				{
					comments = rs.data;
					length = comments.records_count;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							refreshCommentList(comments, 1);
						}
					});
				}
			}
		}.start();
		((Button) findViewById(R.id.all_comms)).setEnabled(false);
	}

	/**
	 * Publishes the comment in the background and at once adds a row at the top numbered one past
	 * the count, e.g. "36楼" after 35, stamped with the current local time.
	 */
	private void doComment(final String content, final int faceId)
	{
		final NewsContent nc = newsTable.get(index);
		if (nc != null)
		{
			new Thread()
			{
				public void run()
				{
					Api.getCommentPublish(nc.pub_comment_url, content, faceId);
				}
			}.start();
		}

		View view = View.inflate(this, R.layout.comment_item, null);
		// The row is added even when no article is in the table, in which case nothing is
		// published.
		length++;
		((TextView) view.findViewById(R.id.name)).setText(length + "楼");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(new Date());
		((TextView) view.findViewById(R.id.time)).setText(time);
		// With faceId -1 the lookup throws and is caught, so the row shows the layout's image.
		try
		{
			((ImageView) view.findViewById(R.id.comment_face)).setImageResource(face_id[faceId]);
		}
		catch (Exception e)
		{
		}

		int color;
		String t = PreferenceManager.getDefaultSharedPreferences(this).getString("reader_bg", "1");
		if ("1".equals(t))
		{
			color = 0xFFA9A9A9;
		}
		else
		{
			color = Color.BLACK;
		}
		((TextView) view.findViewById(R.id.comment_text)).setText(content);
		((TextView) view.findViewById(R.id.comment_text)).setTextColor(color);

		listView.addView(view, 0);
	}

	/**
	 * 0 makes comment text gray and 1 or 2 make it black, matching the three backgrounds; other
	 * values change nothing.
	 */
	void setBgComm(int status)
	{
		if (listView != null)
		{
			int size = listView.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View view = listView.getChildAt(i);
				if (status == 0)
				{
					((TextView) view.findViewById(R.id.comment_text)).setTextColor(0xFFA9A9A9);
				}
				else if ((status == 1) || (status == 2))
				{
					((TextView) view.findViewById(R.id.comment_text)).setTextColor(Color.BLACK);
				}
			}
		}
	}
}
