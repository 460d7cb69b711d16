package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only through setCurrentItem (the main tab's radio bar); swipes stay
 * with the pages' own content, such as the resource tab's inner pager.
 */
public class CanDisScrollViewPager extends ViewPager {

    public CanDisScrollViewPager(Context context) {
        super(context);
    }

    public CanDisScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
