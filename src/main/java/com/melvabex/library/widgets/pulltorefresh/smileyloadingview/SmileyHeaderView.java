package com.melvabex.library.widgets.pulltorefresh.smileyloadingview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The header a pull-to-refresh view shows above its content while it is pulled and refreshing.
 */
public class SmileyHeaderView extends TextView {

    public SmileyHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("下拉刷新");
    }
}
