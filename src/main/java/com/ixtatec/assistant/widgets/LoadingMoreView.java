/*
 * Shows a list footer in one of several states: at most one of four inflated sections (loading,
 * finished, failed, empty) is visible, or none, chosen by a display mode. setDisplayMode records
 * the mode, which getDisplayMode and isLoading report, and sets the sections' visibility. init
 * applies the starting NONE mode, so every section begins hidden. Chainable setters change the
 * titles of the loading, finished and failed sections, and a click listener can be attached to the
 * failed section.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;

public class LoadingMoreView extends FrameLayout {
    private View mToalLayout;
    private View mLoadingMoreLayout;
    private View mLoadingFinishLayout;
    private View mLoadingFailLayout;
    private View mEmptyLayout;

    private TextView mTvLoadingMoreTitle;
    private TextView mTvLoadFinishTitle;
    private TextView mTvLoadFailedTitle;
    private TextView mTvEmptyTitle;

    private ProgressBar mProgressBar;

    private View.OnClickListener mOnClickFailedLayoutListener;

    /**
     * Values accepted by setDisplayMode; each known mode makes at most one section visible.
     */
    public static final int DISPLAY_MODE_NONE = 0;
    public static final int DISPLAY_MODE_LOADING = 1;
    public static final int DISPLAY_MODE_FINISH = 2;
    public static final int DISPLAY_MODE_FAILED = 3;
    public static final int DISPLAY_MODE_EMPTY = 4;
    /**
     * Starts as NONE, which init applies to hide every section.
     */
    private int mDisplayMode = DISPLAY_MODE_NONE;

    public LoadingMoreView(Context context) {
        super(context);
        init(context);
    }

    public LoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the layout's own root params are dropped; addView
        // therefore supplies MATCH_PARENT width and WRAP_CONTENT height.
        mToalLayout = LayoutInflater.from(context).inflate(R.layout.resource_widget_load_more_layout, null);
        addView(mToalLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // setupView must run before setDisplayMode, which uses the section views it looks up.
        setupView();
        setDisplayMode(mDisplayMode);
    }

    /**
     * All lookups search inside mToalLayout, the one child added in init.
     */
    private void setupView() {
        mLoadingMoreLayout = mToalLayout.findViewById(R.id.load_more_layout);
        mLoadingFinishLayout = mToalLayout.findViewById(R.id.load_finish_layout);
        mLoadingFailLayout = mToalLayout.findViewById(R.id.load_fail_layout);
        mEmptyLayout = mToalLayout.findViewById(R.id.empty_layout);

        mProgressBar = (ProgressBar) mToalLayout.findViewById(R.id.load_more_indicator);

        mTvLoadingMoreTitle = (TextView) mToalLayout.findViewById(R.id.load_more_title);
        mTvLoadFinishTitle = (TextView) mToalLayout.findViewById(R.id.load_finish_title);
        mTvLoadFailedTitle = (TextView) mToalLayout.findViewById(R.id.load_fail_title);
        mTvEmptyTitle = (TextView) mToalLayout.findViewById(R.id.empty_title);
    }


    public int getDisplayMode() {
        return mDisplayMode;
    }

    public boolean isLoading() {
        return mDisplayMode == DISPLAY_MODE_LOADING;
    }

    /**
     * An unknown mode changes no visibility; the given mode is stored in mDisplayMode, so
     * getDisplayMode and isLoading report it.
     */
    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
        switch (displayMode) {
            case DISPLAY_MODE_NONE:
                mLoadingFinishLayout.setVisibility(View.GONE);
                mLoadingFailLayout.setVisibility(View.GONE);
                mLoadingMoreLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case DISPLAY_MODE_LOADING:
                mLoadingFinishLayout.setVisibility(View.GONE);
                mLoadingFailLayout.setVisibility(View.GONE);
                mLoadingMoreLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case DISPLAY_MODE_FINISH:
                mLoadingFailLayout.setVisibility(View.GONE);
                mLoadingMoreLayout.setVisibility(View.GONE);
                mLoadingFinishLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case DISPLAY_MODE_FAILED:
                mLoadingMoreLayout.setVisibility(View.GONE);
                mLoadingFinishLayout.setVisibility(View.GONE);
                mLoadingFailLayout.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                break;
            case DISPLAY_MODE_EMPTY:
                mLoadingFinishLayout.setVisibility(View.GONE);
                mLoadingFailLayout.setVisibility(View.GONE);
                mLoadingMoreLayout.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The int overloads resolve a string resource and delegate to the CharSequence overloads,
     * which return this so calls can be chained.
     */
    public LoadingMoreView setLoadFailedText(int resId) {
        return setLoadFailedText(getResources().getString(resId));
    }

    public LoadingMoreView setLoadFailedText(CharSequence text) {
        mTvLoadFailedTitle.setText(text);
        return this;
    }

    public LoadingMoreView setLoadFinishText(int resId) {
        return setLoadFinishText(getResources().getString(resId));
    }

    public LoadingMoreView setLoadFinishText(CharSequence text) {
        mTvLoadFinishTitle.setText(text);
        return this;
    }

    public LoadingMoreView setLoadingMoreText(int resId) {
        return setLoadingMoreText(getResources().getString(resId));
    }

    public LoadingMoreView setLoadingMoreText(CharSequence text) {
        mTvLoadingMoreTitle.setText(text);
        return this;
    }

    /**
     * The listener goes straight onto the failed section, so it only receives taps while FAILED
     * mode keeps that section visible.
     */
    public void setOnClickFailedLayoutListener(View.OnClickListener listener) {
        mLoadingFailLayout.setOnClickListener(listener);

    }
}
