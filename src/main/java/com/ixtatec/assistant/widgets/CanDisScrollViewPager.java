package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only through setCurrentItem (the main tab's radio bar); swipes stay
 * with the pages' own content, such as the resource tab's inner pager. Swiping between pages can
 * be turned on with setPagingEnabled.
 */
public class CanDisScrollViewPager extends ViewPager {
    private boolean pagingEnabled;

    public CanDisScrollViewPager(Context context) {
        super(context);
    }

    public CanDisScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
