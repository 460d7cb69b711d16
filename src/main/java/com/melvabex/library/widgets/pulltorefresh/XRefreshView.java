package com.melvabex.library.widgets.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child: pulling it down past its top shows the header and, once released far
 * enough, asks the listener to refresh; pulling it up past its bottom shows the footer and asks the
 * listener to load more. The indicators stay until stopRefresh and stopLoadMore.
 */
public class XRefreshView extends LinearLayout {

    /**
     * Listener with both callbacks doing nothing: onRefresh(isPullDown) refreshes,
     * onLoadMore(isSilence) loads more.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    /**
     * The same two callbacks under their long names.
     */
    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isPullUp);
    }

    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private View footerView;
    private View contentView;
    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private float lastY;
    private boolean pulling;
    private final int refreshHeight;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        headerView = newIndicator(context);
        footerView = newIndicator(context);
        footerView.setVisibility(GONE);
    }

    private static View newIndicator(Context context) {
        LinearLayout indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.addView(new ProgressBar(context));
        return indicator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = 0;
        params.weight = 1;
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Puts the view in place of the header shown while pulling down and refreshing.
     */
    public void setCustomHeaderView(View header) {
        int index = indexOfChild(headerView);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        removeView(headerView);
        headerView = header;
        addView(header, index, params);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setXRefreshViewListener(final XRefreshViewListener listener) {
        this.listener = new SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                listener.onRefresh(isPullDown);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                listener.onLoadMore(isSilence);
            }
        };
    }

    /**
     * Ends a refresh: the header folds away.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Ends a load of more items: the footer goes away.
     */
    public void stopLoadMore(boolean hideFooter) {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (contentView == null) {
            return super.dispatchTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = (y - downY) * DRAG_RATE;
                lastY = y;
                if (pullRefreshEnable && !refreshing && !loadingMore && pulled > 0
                        && !contentView.canScrollVertically(-1)) {
                    if (!pulling) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulling = true;
                    setHeaderHeight((int) pulled);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (headerView.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        if (listener != null) {
                            listener.onRefresh(true);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                if (pullLoadEnable && !refreshing && !loadingMore && lastY < downY
                        && !contentView.canScrollVertically(1)) {
                    loadingMore = true;
                    footerView.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onLoadMore(false);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
