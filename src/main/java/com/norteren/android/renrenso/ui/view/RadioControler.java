/*
 * A bar with two radio buttons and a refresh area. Callers attach click listeners to either radio
 * by index, plus a refresh listener that receives the index of the checked radio when the refresh
 * area is tapped. getCheckedRadio reads the same selection through the group. onChangeSkin
 * switches the background and both button text colors between night and day.
 */
package com.norteren.android.renrenso.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

public class RadioControler extends AbstractLinearLayout {

    private RadioButton radio0, radio1;

    private RadioGroup radioGroup;

    private boolean isLoad = false;
    private View mainView;

    /**
     * Index 0 targets radio0 and 1 targets radio1; any other index is ignored. Each call replaces
     * that button's earlier listener.
     */
    public void setOnClickRadio(int id, OnClickListener clickListener) {
        switch (id) {
            case 0:
                radio0.setOnClickListener(clickListener);
                break;
            case 1:
                radio1.setOnClickListener(clickListener);
                break;
        }
    }

    private OnClickRefreshListener onClickRefreshListener;

    public void setOnClickRefresh(OnClickRefreshListener l) {
        this.onClickRefreshListener = l;
    }

    /**
     * Receives 0 or 1 for the checked radio, or -1 when neither is checked.
     */
    public interface OnClickRefreshListener {
        public void onClick(int id);
    }

    private LinearLayout refresh;

    public RadioControler(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RadioControler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.radio_controler,
                this);
        mainView = view.findViewById(R.id.mainView);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        radio0 = (RadioButton) view.findViewById(R.id.radio0);
        radio1 = (RadioButton) view.findViewById(R.id.radio1);
        refresh = (LinearLayout) view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a refresh listener the tap does nothing; the checked state is read at
                // tap time, not cached.
                if (onClickRefreshListener != null) {
                    if (radio0.isChecked()) {
                        onClickRefreshListener.onClick(0);
                    } else if (radio1.isChecked()) {
                        onClickRefreshListener.onClick(1);
                    } else {
                        onClickRefreshListener.onClick(-1);
                    }
                }
            }
        });
    }

    public void setLoad(boolean isLoad) {
        this.isLoad = isLoad;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public int getCheckedRadio() {
        int id = radioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither
        // button's resource id, so the result is -1; a checked radio1 gives 1.
        return id == radio0.getId() ? 0 : (id == radio1.getId() ? 1 : -1);
    }

    @Override
    public void onChangeSkin() {
        // Both buttons switch along with the background: white text at night, black by day.
        boolean isNight = Utils.isNightModel(context);
        if (isNight) {
            mainView.setBackgroundResource(R.drawable.news_bg_night);
            radio0.setTextColor(Color.WHITE);
            radio1.setTextColor(Color.WHITE);
        } else {
            mainView.setBackgroundResource(R.drawable.news_bg);
            radio0.setTextColor(Color.BLACK);
            radio1.setTextColor(Color.BLACK);
        }
    }

}
