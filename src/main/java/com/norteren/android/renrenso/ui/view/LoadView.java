/*
 * A loading bar that can be reskinned: it inflates load_view into itself, and on each onChangeSkin
 * call it picks a night or day background and text color.
 */
package com.norteren.android.renrenso.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norteren.android.renrenso.R;
import com.norteren.utils.Utils;

public class LoadView extends AbstractLinearLayout {

    private TextView textView;
    private View mainView;

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be stored before init(), which inflates the layout with it.
        this.context = context;
        init();
    }

    public LoadView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        // Passing this as the root attaches the layout as children, so the returned view is this
        // layout and the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.load_view, this);
        mainView = view.findViewById(R.id.mainView);
        textView = (TextView) view.findViewById(R.id.textView);
    }

    @Override
    public void onChangeSkin() {
        // Night mode gives a dark background with white text; otherwise the background is light
        // and the text black.
        boolean isNight = Utils.isNightModel(context);
        if (isNight) {
            mainView.setBackgroundResource(R.drawable.news_bg_night);
            textView.setTextColor(Color.WHITE);
        } else {
            mainView.setBackgroundResource(R.drawable.news_bg);
            textView.setTextColor(Color.BLACK);
        }
    }

}
