/*
 * A refresh row that shows a progress bar while loading and forwards taps on its inner view to a
 * listener. setLoad both records the loading state and toggles the progress bar. Taps are dropped
 * while loading, so a second refresh cannot start until the caller clears the flag.
 */
package com.norteren.android.renrenso.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

public class RefreshView extends AbstractLinearLayout {

    private ProgressBar progressBar;

    private TextView textView;

    private boolean isLoad = false;
    private View mainView;

    public RefreshView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.refresh_view, this);

        mainView = view.findViewById(R.id.mainView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        textView = (TextView) view.findViewById(R.id.textView);

        // The tap listener sits on the inflated mainView, not on this layout itself.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoad && onClickListener != null) {
                    onClickListener.click(RefreshView.this);
                }
            }
        });

    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setLoad(boolean isLoad) {
        this.isLoad = isLoad;
        // GONE rather than INVISIBLE, so the bar takes no space when idle.
        if (isLoad) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private OnClickListener onClickListener;

    /**
     * Takes the nested RefreshView.OnClickListener, so this overloads View's setOnClickListener
     * instead of replacing it.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onChangeSkin() {
        boolean isNight = Utils.isNightModel(context);
        if (isNight) {
            mainView.setBackgroundResource(R.drawable.news_bg_night);
            textView.setTextColor(Color.WHITE);
        } else {
            // By day the background is a selector drawable, unlike the plain night background.
            mainView.setBackgroundResource(R.drawable.index_sy_zuixinwen_selector);
            textView.setTextColor(Color.BLACK);
        }
    }

    public interface OnClickListener {

        public void click(RefreshView view);

    }

}
