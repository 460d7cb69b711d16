package com.ixtatec.assistant.sdk.biz.other.incentive.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up (or down) from the number it shows to a new one.
 */
public class RiseNumberTextView extends TextView {
    private int shown;
    private int target;
    private long duration = 1000;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number to count to at the next start.
     */
    public RiseNumberTextView withNumber(int number) {
        target = number;
        return this;
    }

    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofInt(shown, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Integer) animation.getAnimatedValue();
                setText(String.valueOf(shown));
            }
        });
        animator.start();
    }
}
