/*
 * Base class for LinearLayouts that repaint themselves for a day or night skin through
 * onChangeSkin.
 */
package com.norteren.android.renrenso.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 所有需要在onChangeSkin()抽象里面实现换肤的LinearLayout 都要集成此类
 *
 */
public abstract class AbstractLinearLayout extends LinearLayout {

    public AbstractLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractLinearLayout(Context context) {
        super(context);
    }

    /**
     * Subclasses reapply their colors here, and callers invoke it whenever the skin changes.
     */
    public abstract void onChangeSkin();

}
