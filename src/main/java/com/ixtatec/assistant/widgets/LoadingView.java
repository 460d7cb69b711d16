/*
 * Covers an area with a loading state: a loading animation, a network-error image with a retry
 * button, or an empty-state image, each with a text tip, and it hides itself entirely for the
 * success state. setLoadingType does the switching. init runs it with the type passed to the
 * two-argument constructor, or NORMAL for the other constructors. Retry taps reach a
 * LoadingListener through setRetryListener.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.terrariabox.R;

public class LoadingView extends LinearLayout {

    /**
     * Values for setLoadingType; SUCCESS hides the whole view instead of showing an image.
     */
    public static final int LOADING_TYPE_NORMAL = 0;
    public static final int LOADING_TYPE_FAILED = 1;
    public static final int LOADING_TYPE_EMPTY = 2;
    public static final int LOADING_TYPE_SUCCESS = 3;

    /**
     * Read only in init; later setLoadingType calls do not update it.
     */
    private int type = LOADING_TYPE_NORMAL;

    private ImageView gifImageView;
    private TextView loadingText;
    private Button retryButton;

    private LoadingListener loadingListener;

    public interface LoadingListener {
        void onRetry();
    }

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, int type) {
        super(context);
        this.type = type;
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated with this as root, so the lookups below find the children before setLoadingType
        // uses them.
        LayoutInflater.from(getContext()).inflate(R.layout.common_loading_layout, this);
        loadingText = (TextView) findViewById(R.id.loadingText);
        gifImageView = (ImageView) findViewById(R.id.gifImageView);
        retryButton = (Button) findViewById(R.id.retryBtn);
        setLoadingType(type);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setLoadingType(int loadingType) {
        // Default tip; every branch except SUCCESS and unknown types replaces it.
        String tip = getResources().getString(R.string.str_loading);

        // -1 means no icon was chosen; only SUCCESS and unknown types leave it so.
        int icon = -1;
        switch (loadingType) {
            case LOADING_TYPE_NORMAL:
                setVisibility(View.VISIBLE);
                tip = getContext().getResources().getString(R.string.str_loading);
                retryButton.setVisibility(View.GONE);
                icon = R.drawable.common_loadingview_animation_list_drawable;
                break;
            case LOADING_TYPE_FAILED:
                setVisibility(View.VISIBLE);
                tip = getContext().getResources().getString(R.string.str_net_error);
                retryButton.setVisibility(View.VISIBLE);
                icon = R.drawable.common_ic_net_error;
                break;
            case LOADING_TYPE_EMPTY:
                setVisibility(View.VISIBLE);
                tip = getContext().getResources().getString(R.string.loading_empty);
                retryButton.setVisibility(View.GONE);
                icon = R.drawable.game_ic_game_detail_comment_empty;
                break;
            case LOADING_TYPE_SUCCESS:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Any exception from the image or text update is caught and printed. With the -1 icon the
        // drawable lookup throws before the text is set, so the text keeps its previous value.
        try {
            // The animation-list drawable must be started explicitly once it is set; the other
            // icons are static drawables.
            if (icon==R.drawable.common_loadingview_animation_list_drawable){
                gifImageView.setImageResource(R.drawable.common_loadingview_animation_list_drawable);
                ((AnimationDrawable)gifImageView.getDrawable()).start();
            }else {
                gifImageView.setImageDrawable(getResources().getDrawable(icon));
            }

            loadingText.setText(tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRetryListener(OnClickListener retryListener) {
        retryButton.setOnClickListener(retryListener);
        if (loadingListener != null) {
            loadingListener.onRetry();
        }
    }

    /**
     * Stores the listener and wires the retry button to it. The field is read at tap time, so a
     * later setLoadingListener call changes which listener runs.
     */
    public void setRetryListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoadingView.this.loadingListener != null) {
                    LoadingView.this.loadingListener.onRetry();
                }
            }
        });
    }

}
