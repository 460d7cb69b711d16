package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Tab row of a ViewPager whose titles all take one colour, with a bar under the current page's
 * tab.
 */
public class PagerSlidingTabStrip extends PagerSlidingTabStripWithNums {

    private final Paint indicatorPaint = new Paint();
    private int textColor = Color.DKGRAY;
    private int current;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Colour of the tab titles, as a colour value.
     */
    public void setTextColor(int color) {
        textColor = color;
        select(current);
    }

    /**
     * Colour of the bar under the current page's tab, from a colour resource.
     */
    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    @Override
    protected void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(textColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) {
            int height = Math.max(2, getHeight() / 16);
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
