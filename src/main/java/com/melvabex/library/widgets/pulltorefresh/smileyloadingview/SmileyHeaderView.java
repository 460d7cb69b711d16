package com.melvabex.library.widgets.pulltorefresh.smileyloadingview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Refresh header showing a spinning indicator in the middle of the pulled-down space.
 */
public class SmileyHeaderView extends FrameLayout {

    public SmileyHeaderView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
