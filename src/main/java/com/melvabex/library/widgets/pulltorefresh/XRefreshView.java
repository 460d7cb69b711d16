package com.melvabex.library.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: its content child, pulled down from its top past a threshold while
 * refresh is enabled, calls the listener's refresh, with the header view shown above it until
 * stopRefresh.
 */
public class XRefreshView extends LinearLayout {
    private View header;
    private a listener;
    private boolean pullRefreshEnable;
    private boolean refreshing;
    private float downY;
    private final int touchSlop;
    private final int threshold;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /**
     * Puts view above the content, hidden until a refresh.
     */
    public void setCustomHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        header.setVisibility(GONE);
        addView(header, 0);
    }

    public void setXRefreshViewListener(a listener) {
        this.listener = listener;
    }

    /**
     * Ends the refresh: the header hides.
     */
    public void stopRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    /**
     * Ends a load of more items.
     */
    public void stopLoadMore(boolean hasMore) {
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !pullRefreshEnable || refreshing || listener == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - downY > touchSlop && !content().canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > threshold && !refreshing) {
            refreshing = true;
            if (header != null) {
                header.setVisibility(VISIBLE);
            }
            listener.a(false);
        }
        return true;
    }

    /**
     * Listener of the view: a(isSilence) refreshes, b(isSilence) loads more.
     */
    public static class a {
        public void a(boolean isSilence) {
        }

        public void b(boolean isSilence) {
        }
    }
}
