package com.ixtatec.assistant.gallery.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's pager: a ViewPager told of page selections through setPageChangeListener.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Told which page is selected; the scroll callbacks do nothing unless overridden.
     */
    public abstract static class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public abstract void onPageSelected(int position);
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }
}
