package com.ixtatec.assistant.widgets.refresh;

import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pull-to-refresh layout leaves a sideways gesture to its child, even when it turns vertical. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshDefinedTouchEventTest {

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void sidewaysGestureStaysWithTheChild() {
        SwipeRefreshDefinedTouchEvent layout = new SwipeRefreshDefinedTouchEvent(RuntimeEnvironment.getApplication());
        layout.addView(new ListView(RuntimeEnvironment.getApplication()));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 20)));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 400)));
    }
}
