/*
 * An hour slider for the current day. The seek bar is limited to max_hour, which is the current
 * local hour raised to at least 1, and each position shows a thumb image for that hour from times.
 * Moving the thumb clamps the value, updates hour and the label, and swaps the thumb image
 * centered where the old one sat. The start and end of a drag restyle the refresh area, and
 * refresh taps go to their own listener unless isLoad is set.
 */
package com.norteren.android.renrenso.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

import java.lang.reflect.Field;
import java.util.Date;

public class TimeControler extends AbstractLinearLayout {
    /**
     * Thumb images indexed by hour: 25 entries covering indexes 0 through 24.
     */
    private static int[] times = {R.raw.time_0, R.raw.time_1,
            R.raw.time_2, R.raw.time_3, R.raw.time_4, R.raw.time_5,
            R.raw.time_6, R.raw.time_7, R.raw.time_8, R.raw.time_9,
            R.raw.time_10, R.raw.time_11,
            R.raw.time_12, R.raw.time_13, R.raw.time_14,
            R.raw.time_15, R.raw.time_16, R.raw.time_17,
            R.raw.time_18, R.raw.time_19, R.raw.time_20,
            R.raw.time_21, R.raw.time_22, R.raw.time_23,
            R.raw.time_24};
    private SeekBar seekBar;
    private TextView textView;
    private LinearLayout refresh;
    private Drawable thumbDrawable;
    /**
     * Latest hour the slider may reach, also drawn as the secondary progress; it is -1 until init
     * sets it.
     */
    public int max_hour = -1;
    public int hour = -1;
    private View mainView;

    public int getProgress() {
        return seekBar.getProgress();
    }

    private OnChangeListener onChangeListener;
    public void setOnChangeListener(OnChangeListener l){
        this.onChangeListener = l;
    }
    public interface OnChangeListener{
        public void change(TimeControler t);
        public void stop(TimeControler t);
        public void start(TimeControler t);
    }
    private OnClickRefreshListener onClickRefreshListener;

    public void setOnClickRefresh(OnClickRefreshListener l) {
        this.onClickRefreshListener = l;
    }

    private boolean isLoad = false;

    public void resetSecondaryProgress() {
        // Date.getHours gives the local hour from 0 to 23; at 00:30 it is 0, which the next line
        // raises to 1.
        max_hour = new Date().getHours();
        max_hour = max_hour >= 1 ? max_hour : 1;
        // A selected hour past the new limit is pulled back, e.g. hour 15 with max_hour 9 becomes
        // 9; lower hours stay.
        hour = hour > max_hour ? max_hour : hour;
        seekBar.setSecondaryProgress(max_hour);
        seekBar.setProgress(hour);
        textView.setText("");
    }

    public TimeControler(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TimeControler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.time_controler,
                this);
        mainView = view.findViewById(R.id.mainView);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        refresh = (LinearLayout) view.findViewById(R.id.refresh);
        textView = (TextView) view.findViewById(R.id.textView);
        // Both fields start at -1, so on construction this always takes the current hour.
        if (this.max_hour == -1 || hour == -1) {
            hour = max_hour = new Date().getHours();
        }
        // the slider never goes below 1, so the upper limit must not either
        max_hour = max_hour >= 1 ? max_hour : 1;
        // The listener is attached later, so this progress is not clamped: at hour 0 the slider
        // starts at 0 even though max_hour is 1.
        seekBar.setProgress(hour);
        seekBar.setSecondaryProgress(max_hour);

        // hour is at most 23 here, within the 25-entry table.
        thumbDrawable = context.getResources().getDrawable(times[hour]);
        seekBar.setThumb(thumbDrawable);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the label, gives refresh its selector background again and notifies the
                // listener; any error is printed rather than thrown.
                try {
                    textView.setText("");
                    refresh.setBackgroundResource(R.drawable.index_sy_zuixinwen_2_selector);
                    textView.setVisibility(View.VISIBLE);
                    if (onChangeListener != null) {
                        onChangeListener.stop(TimeControler.this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the current hour in the label and switches refresh to a plain image while
                // dragging.
                try {
                    refresh.setBackgroundResource(R.drawable.refresh0);
                    textView.setText(seekBar.getProgress() + "点");
                    if (onChangeListener != null) {
                        onChangeListener.start(TimeControler.this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to the range 1 to max_hour. setProgress runs this method again with the
                // clamped value, so dragging to 20 with max_hour 14 runs this body twice, both
                // times with hour 14, and change fires twice.
                if (progress > max_hour) {
                    seekBar.setProgress(max_hour);
                } else if (progress < 1) {
                    seekBar.setProgress(1);
                }
                hour = seekBar.getProgress();
                textView.setText(hour + "点");
                Rect oldbound = null;
                try {
                    // read the current thumb bounds from AbsSeekBar's private field
                    Class<?> seekBarClass = seekBar.getClass().getSuperclass();
                    // If the field is missing or unreadable, the exception is printed and oldbound
                    // stays null.
                    Field mThumb = seekBarClass.getDeclaredField("mThumb");
                    mThumb.setAccessible(true);

                    Drawable mDrawable = ((Drawable) mThumb.get(seekBar));
                    oldbound = mDrawable.getBounds();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (oldbound == null) {
                    oldbound = thumbDrawable.getBounds();
                }
                Drawable drawable = context.getResources().getDrawable(times[hour]);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // Centers the new image on the old thumb's center: old bounds 100 to 140 and width
                // 30 give left (240-30)/2 = 105 and right 135.
                int left = (oldbound.left + oldbound.right - width) / 2;
                // Top is fixed at 0 and the height is the image's own, so only the horizontal
                // position carries over.
                int top = 0;
                int right = left + width;
                int bottom = top + height;
                Rect newbound = new Rect(left, top, right, bottom);
                drawable.setBounds(newbound);
                seekBar.setThumb(drawable);
                // Kept as the fallback source of bounds for the next change.
                thumbDrawable = drawable;
                if (onChangeListener != null) {
                    onChangeListener.change(TimeControler.this);
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while isLoad is set; the listener gets this control and the
                // tapped view.
                if (!isLoad && onClickRefreshListener != null) {
                    onClickRefreshListener.onClick(TimeControler.this, v);
                }
            }
        });
    }

    public void setLoad(boolean isLoad) {
        // Only records the flag; unlike RefreshView, nothing visible changes.
        this.isLoad = isLoad;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public interface OnClickRefreshListener {
        public void onClick(TimeControler t, View v);
    }

    @Override
    public void onChangeSkin() {
        // Only the background changes; the label and slider keep their colors.
        boolean isNight = Utils.isNightModel(context);
        if (isNight) {
            mainView.setBackgroundResource(R.drawable.news_bg_night);
        } else {
            mainView.setBackgroundResource(R.drawable.news_bg);
        }
    }

}
