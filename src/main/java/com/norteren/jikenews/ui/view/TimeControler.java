/*
 * A horizontal hour picker built from an inflated SeekBar. Its progress is kept between 1 and the
 * current hour, which is shown as the secondary progress. While the thumb is dragged, a
 * PopupWindow with the hour label follows it, positioned from a per-hour pixel step. Every start,
 * change and stop is reported to one OnChangeListener. resetSecondaryProgress must be called to
 * move the upper limit forward as time passes.
 */
package com.norteren.jikenews.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import java.util.Date;

public class TimeControler extends LinearLayout {
	/**
	 * Both start at -1 as a marker. init always finds them unset and sets both to the current
	 * local hour, 0 to 23.
	 */
	public int max_hour = -1;;
	public int hour = -1;
	private boolean isLoad = false;
	private SeekBar seekBar;
	private OnChangeListener onChangeListener;
	private PopupWindow pop = null;
	private TextView popTextView = null;
	private int step = 0;
	/**
	 * Horizontal popup offset in pixels, added to step * hour. With step 20 and hour 10, the popup
	 * sits 152 pixels from the control's left edge.
	 */
	private int xoff = -48;

	private Context context;

	public TimeControler(Context context) {
		super(context);
		try {
			// Step is one twenty-fourth of the cached screen width, for example 480 / 24 = 20. A
			// null or wrong-type value throws and falls back to 20.
			DisplayMetrics dm = (DisplayMetrics) MemCacheMgr.getInstance()
					.getAttribute("displayMetrics");
			step = dm.widthPixels / 24;
		} catch (Exception e) {
			step = 20;
		}
		this.context = context;
		init();
	}

	public TimeControler(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			DisplayMetrics dm = (DisplayMetrics) MemCacheMgr.getInstance()
					.getAttribute("displayMetrics");
			step = dm.widthPixels / 24;
		} catch (Exception e) {
			step = 20;
		}
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.time_controler, this);
		seekBar = (SeekBar) v.findViewById(R.id.seekBar);
		if (this.max_hour == -1 || this.hour == -1) {
			this.hour = this.max_hour = new Date().getHours();
		}
		seekBar.setProgress(hour);
		seekBar.setSecondaryProgress(max_hour);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					hidePop();
					if (onChangeListener != null) {
						onChangeListener.stop(TimeControler.this);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				try {
					int hour = seekBar.getProgress();
					showPop(hour);
					if (onChangeListener != null) {
						onChangeListener.start(TimeControler.this);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					System.gc();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Clamps progress into 1 to max_hour, or to 0 in the midnight hour. The setProgress
				// call re-enters this callback with the clamped value, so the listener's change can
				// be called twice for one move.
				if (progress > max_hour) {
					seekBar.setProgress(max_hour);
				} else if (progress < 1 && max_hour > 0) {
					seekBar.setProgress(1);
				}
				hour = seekBar.getProgress();
				changePop(hour);
				if (onChangeListener != null) {
					onChangeListener.change(TimeControler.this);
				}
			}
		});
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void resetSecondaryProgress() {
		max_hour = new Date().getHours();
		// The limit is floored at 1 to match the lower clamp in onProgressChanged, and hour is
		// pulled down if it now exceeds the limit. setProgress also triggers a change callback.
		max_hour = max_hour >= 1 ? max_hour : 1;
		hour = hour > max_hour ? max_hour : hour;
		seekBar.setSecondaryProgress(max_hour);
		seekBar.setProgress(hour);
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public boolean isLoad() {
		return isLoad;
	}

	private void showPop(int hour) {
		// The popup and its label are built once per drag, since hidePop clears pop. Later hours
		// are shown through changePop.
		if (pop == null || popTextView == null) {
			popTextView = new TextView(context);
			popTextView.setPadding(0, 0, 0, 12);
			popTextView.setTextSize(20);
			popTextView.setText(hour + ":00");
			popTextView.setTypeface(Typeface.DEFAULT_BOLD);
			popTextView.setGravity(Gravity.CENTER);
			popTextView.setTextColor(Color.BLACK);
			popTextView.setBackgroundResource(R.drawable.tip);
			pop = new PopupWindow(popTextView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		int _xoff = step * hour + xoff;
		// A y offset of twice the negative height lifts the popup above the control instead of
		// dropping it below.
		pop.showAsDropDown(TimeControler.this, _xoff, -getHeight() * 2);
	}

	private void changePop(int hour) {
		// Does nothing before showPop, so progress changes outside a drag move no popup.
		if (popTextView != null && pop != null) {
			popTextView.setText(hour + ":00");
			int _xoff = step * hour + xoff;
			pop.update(TimeControler.this, _xoff, -getHeight() * 2,
					pop.getWidth(), pop.getHeight());
		}
	}

	private void hidePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		pop = null;
	}

	public interface OnChangeListener {
		void start(TimeControler tc);

		void stop(TimeControler tc);

		void change(TimeControler tc);
	}
}
