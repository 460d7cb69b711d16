package com.melvabex.library.widgets.pulltorefresh.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows its children as content, or a loading or error state in their place.
 */
public class ProgressRelativeLayout extends RelativeLayout {
    private final ProgressStates states = new ProgressStates(this);

    public ProgressRelativeLayout(Context context) {
        super(context);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        states.showLoading();
    }

    public void showContent() {
        states.showContent();
    }

    /**
     * An error with its picture, texts and a button that runs listener.
     */
    public void showError(int drawableRes, String title, String desc, String buttonText, View.OnClickListener listener) {
        states.showError(drawableRes, title, desc, buttonText, listener);
    }
}
