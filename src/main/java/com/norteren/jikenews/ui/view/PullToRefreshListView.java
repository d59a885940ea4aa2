/*
 * A ListView that carries a pull-to-refresh header as its first row and moves it through three
 * states: pull, release and refreshing. Touch events drive the header's top padding and the
 * release decision. onScroll, which relies on the scroll state recorded in onScrollStateChanged,
 * flips the arrow animations and the label as the header crosses its height threshold. A release
 * in the release state shows the progress bar and calls the OnRefreshListener once. The caller
 * must then call onRefreshComplete, which resets the header, scrolls past it with setSelection(1)
 * and stores the refresh time under refreshKey.
 */
package com.norteren.jikenews.ui.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

public class PullToRefreshListView extends ListView implements OnScrollListener {

	private static final boolean D = false;
	private static final String TAG = "PullToRefreshListView";

	/**
	 * Header states held in mRefreshState. init starts in PULL_TO_REFRESH, and only ACTION_UP
	 * enters REFRESHING, which blocks every header change until resetHeader runs.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;

	private RotateAnimation mFlipAnimationLeft;
	private RotateAnimation mReverseFlipAnimationLeft;

	private RotateAnimation mFlipAnimationRight;
	private RotateAnimation mReverseFlipAnimationRight;

	private RelativeLayout mRefreshView;
	private ImageView mRefreshViewImageLeft;
	private ImageView mRefreshViewImageRight;
	private ProgressBar mRefreshViewProgress;

	private int mRefreshState;
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	private int mRefreshOriginalBottomPadding;
	private int mRefreshOriginalLeftPadding;
	private int mRefreshOriginalRightPadding;

	private int mLastMotionY;

	/**
	 * Set when a fling reaches the top so that later fling callbacks keep snapping past the
	 * header. It is cleared on every touch event and when scrolling goes idle.
	 */
	private boolean mBounceHack;

	private LayoutInflater mInflater;

	private int mCurrentScrollState;

	/**
	 * Preferences key for the last refresh time. Null or empty turns off both reading it during a
	 * pull and writing it in onRefreshComplete.
	 */
	private String refreshKey;
	
	public void setRefreshKey(String refreshKey) {
		this.refreshKey = refreshKey;
	}

	public int getScrollState() {
		return mCurrentScrollState;
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		setOnScrollListener(this);

		// The left and right arrows turn in opposite directions, 180 degrees in 250 ms. fillAfter
		// keeps them turned until clearAnimation runs.
		mFlipAnimationLeft = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimationLeft.setInterpolator(new LinearInterpolator());
		mFlipAnimationLeft.setDuration(250);
		mFlipAnimationLeft.setFillAfter(true);

		mFlipAnimationRight = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimationRight.setInterpolator(new LinearInterpolator());
		mFlipAnimationRight.setDuration(250);
		mFlipAnimationRight.setFillAfter(true);

		mReverseFlipAnimationLeft = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimationLeft.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimationLeft.setDuration(250);
		mReverseFlipAnimationLeft.setFillAfter(true);

		mReverseFlipAnimationRight = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimationRight.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimationRight.setDuration(250);
		mReverseFlipAnimationRight.setFillAfter(true);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header is inflated against this list without being attached, so its layout params
		// come from the list. addHeaderView later makes it position 0, which is why other code
		// hides it with setSelection(1).
		mRefreshView = (RelativeLayout) mInflater.inflate(
				R.layout.pull_to_refresh_header, this, false);

		mRefreshViewImageLeft = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image_left);
		mRefreshViewImageRight = (ImageView) mRefreshView
				.findViewById(R.id.pull_to_refresh_image_right);
		
		mRefreshViewProgress = (ProgressBar) mRefreshView
				.findViewById(R.id.pull_to_refresh_progress);

		// Measuring with unspecified specs gives the header's natural height before any layout.
		// That height is the threshold used by the touch and scroll logic.
		mRefreshView.measure(0, 0);
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshOriginalBottomPadding = mRefreshView.getPaddingBottom();
		mRefreshOriginalLeftPadding = mRefreshView.getPaddingLeft();
		mRefreshOriginalRightPadding = mRefreshView.getPaddingRight();
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();

		addHeaderView(mRefreshView);

		mRefreshState = PULL_TO_REFRESH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The list handles the event first so normal scrolling goes on. The pull logic only reads
		// positions afterwards and returns the list's result.
		boolean ret = super.onTouchEvent(event);

		final int y = (int) event.getY();
		mBounceHack = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			// A list too short to scroll gets no onScroll while dragged: a drag past the header's
			// height counts as the scroll that shows the header whole.
			if (y - mLastMotionY > mRefreshViewHeight) {
				onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
			}
			applyHeaderPadding(event);
			break;

		case MotionEvent.ACTION_UP:
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}

			// Acts only when the header row is on screen and no refresh is running. A refresh
			// fires only if onScroll had already switched to the release state.
			if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
				if ((mRefreshView.getBottom() >= mRefreshViewHeight || mRefreshView
						.getTop() >= 0)
						&& mRefreshState == RELEASE_TO_REFRESH) {

					// Padding is reset and the arrows are cleared, so the header sits at its
					// natural height and shows only the progress bar while the listener works.
					mRefreshState = REFRESHING;
					((TextView) mRefreshView.findViewById(R.id.state))
							.setText("正在刷新中");
					resetHeaderPadding();
					mRefreshViewImageLeft.setVisibility(View.GONE);
					mRefreshViewImageLeft.setImageDrawable(null);
					mRefreshViewImageRight.setVisibility(View.GONE);
					mRefreshViewImageRight.setImageDrawable(null);
					mRefreshViewProgress.setVisibility(View.VISIBLE);

					mRefreshState = REFRESHING;
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else if (mRefreshView.getBottom() < mRefreshViewHeight
						|| mRefreshView.getTop() <= 0) {
					// A partly pulled header is reset and then scrolled out of view once the list
					// has finished with this event.
					resetHeader();
					post(new Runnable() {
						@Override
						public void run() {
							setSelection(1);
						}
					});
				}
			}
			break;
		}

		return ret;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			((TextView) mRefreshView.findViewById(R.id.refresh_time)).setText(lastUpdated);
		}
	}

	private void applyHeaderPadding(MotionEvent ev) {
		// The number of historical move samples batched into the event.
		int historySize = ev.getHistorySize();
		if (refreshKey!=null && !refreshKey.equals("")) {
			long cur = System.currentTimeMillis();
			// When no time is stored, the current time is the default, so both arguments to
			// Utils.getTime are equal.
			long lastTime = PreferenceManager.getDefaultSharedPreferences(
					getContext()).getLong(refreshKey, cur);
			setLastUpdated(String.valueOf(Utils.getTime(cur, lastTime)));
		}
		// Each sample overwrites the padding, so the last historical sample decides it. Nothing
		// happens unless onScroll has set the release state.
		for (int p = 0; p < historySize; p++) {
			if (mRefreshState == RELEASE_TO_REFRESH) {

				// The scroll bar is hidden during the pull only when vertical fading edges are
				// enabled; ACTION_UP turns it back on.
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}

				int historicalY = (int) ev.getHistoricalY(p);

				// Calculate the padding to apply, we divide by 1.7 to
				// simulate a more resistant effect during pull.
				int topPadding = (int) (((historicalY - mLastMotionY - mRefreshViewHeight) / 1.7));

				// Example: a drag from y 50 to 300 with a 100 pixel header gives (300 - 50 - 100)
				// / 1.7 = 88 pixels of top padding. A drag of only 50 gives -29, which pulls the
				// header up.
				mRefreshView.setPadding(mRefreshOriginalLeftPadding,
						topPadding, mRefreshOriginalRightPadding,
						mRefreshOriginalBottomPadding);
			}
		}
	}

	private void resetHeaderPadding() {
		mRefreshView.setPadding(mRefreshOriginalLeftPadding,
				mRefreshOriginalTopPadding, mRefreshOriginalRightPadding,
				mRefreshOriginalBottomPadding);
	}

	private void resetHeader() {
		mRefreshState = PULL_TO_REFRESH;

		((TextView) mRefreshView.findViewById(R.id.state)).setText("下拉刷新");

		resetHeaderPadding();

		// The arrows get their drawable back because entering REFRESHING cleared it.
		// clearAnimation drops the rotation kept by fillAfter.
		mRefreshViewImageLeft
				.setImageResource(R.drawable.jike_news_refresh_arrow);
		mRefreshViewImageLeft.clearAnimation();
		mRefreshViewImageLeft.setVisibility(View.GONE);

		mRefreshViewImageRight
				.setImageResource(R.drawable.jike_news_refresh_arrow);
		mRefreshViewImageRight.clearAnimation();
		mRefreshViewImageRight.setVisibility(View.GONE);

		mRefreshViewProgress.setVisibility(View.GONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Header state changes only while the finger drags the list, and never during a refresh.
		if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& mRefreshState != REFRESHING) {
			if (firstVisibleItem == 0) {

				mRefreshViewImageLeft.setVisibility(View.VISIBLE);
				mRefreshViewImageRight.setVisibility(View.VISIBLE);

				int refreshViewTop = mRefreshView.getTop();
				int refreshViewBottom = mRefreshView.getBottom();
				// With a 100 pixel header, release needs a bottom of 120 or a fully shown header,
				// but returning to pull needs a bottom under 100. Between 100 and 119 the state
				// holds.
				if ((refreshViewBottom >= mRefreshViewHeight + 20 || refreshViewTop >= 0)
						&& mRefreshState != RELEASE_TO_REFRESH) {

					mRefreshViewImageLeft.clearAnimation();
					mRefreshViewImageLeft.startAnimation(mFlipAnimationLeft);
					mRefreshViewImageRight.clearAnimation();
					mRefreshViewImageRight.startAnimation(mFlipAnimationRight);
					mRefreshState = RELEASE_TO_REFRESH;
					((TextView) mRefreshView.findViewById(R.id.state))
							.setText("松手可刷新");
				} else if (refreshViewBottom < mRefreshViewHeight
						&& mRefreshState != PULL_TO_REFRESH) {

					mRefreshViewImageLeft.clearAnimation();
					mRefreshViewImageLeft
							.startAnimation(mReverseFlipAnimationLeft);
					mRefreshViewImageRight.clearAnimation();
					mRefreshViewImageRight
							.startAnimation(mReverseFlipAnimationRight);
					mRefreshState = PULL_TO_REFRESH;
					((TextView) mRefreshView.findViewById(R.id.state))
							.setText("下拉刷新");
				}
			} else {
				// Once the header row has scrolled off, any partial pull is discarded.
				mRefreshViewImageLeft.setVisibility(View.GONE);
				mRefreshViewImageRight.setVisibility(View.GONE);
				resetHeader();
			}
		} else if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING
				&& firstVisibleItem == 0 && mRefreshState != REFRESHING) {
			// A fling must not leave the header showing, so the list moves to the first real row
			// after the current scroll step.
			post(new Runnable() {
				@Override
				public void run() {
					setSelection(1);
				}
			});
			mBounceHack = true;
		} else if (mBounceHack
				&& mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			post(new Runnable() {
				@Override
				public void run() {
					setSelection(1);
				}
			});
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// onScroll tests this recorded state, so this object must stay the scroll listener, as
		// init sets it.
		mCurrentScrollState = scrollState;

		if (mCurrentScrollState == SCROLL_STATE_IDLE) {
			mBounceHack = false;
		}
	}

	/**
	 * A null lastUpdated leaves the time label unchanged.
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Must be called once the listener's work ends, or the header stays in REFRESHING and ignores
	 * further pulls.
	 */
	public void onRefreshComplete() {
		resetHeader();
		invalidateViews();
		post(new Runnable() {
			@Override
			public void run() {
				setSelection(1);
			}
		});

		// applyHeaderPadding reads this stored time on the next pull; commit writes it
		// synchronously.
		if (!TextUtils.isEmpty(refreshKey)) {
			PreferenceManager.getDefaultSharedPreferences(getContext())
					.edit()
					.putLong(refreshKey,
							System.currentTimeMillis()).commit();
		}
	}
}
