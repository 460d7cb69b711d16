package com.melvabex.library.widgets.pulltorefresh.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A RelativeLayout that shows either its own children (content), a loading indicator, or an
 * error with an icon, a title, a description and a button in their place.
 */
public class ProgressRelativeLayout extends RelativeLayout {

    private final ProgressBar loadingView;
    private final LinearLayout errorView;
    private final ImageView errorIcon;
    private final TextView errorTitle;
    private final TextView errorDesc;
    private final Button errorButton;

    public ProgressRelativeLayout(Context context) {
        this(context, null);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);
        errorIcon = new ImageView(context);
        errorTitle = new TextView(context);
        errorDesc = new TextView(context);
        errorButton = new Button(context);
        errorView.addView(errorIcon);
        errorView.addView(errorTitle);
        errorView.addView(errorDesc);
        errorView.addView(errorButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(loadingView, center);
        center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(errorView, center);
        showContent();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the error in place of the content; the button calls the given listener.
     */
    public void showError(int iconRes, String title, String description, String buttonText,
                          View.OnClickListener buttonListener) {
        errorIcon.setImageResource(iconRes);
        errorTitle.setText(title);
        errorDesc.setText(description);
        errorButton.setText(buttonText);
        errorButton.setOnClickListener(buttonListener);
        show(errorView);
    }

    /**
     * Shows the one state view given, or the content children when it is null.
     */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == errorView;
            child.setVisibility(isState ? (child == state ? VISIBLE : GONE)
                    : (state == null ? VISIBLE : GONE));
        }
    }
}
