package com.melvabex.library.widgets.pulltorefresh.progresslayout;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading, content and error states of a progress layout: the layout's own children are the
 * content; loading and error are views it adds on top when needed.
 */
class ProgressStates {
    private final ViewGroup layout;
    private View stateView;

    ProgressStates(ViewGroup layout) {
        this.layout = layout;
    }

    void showLoading() {
        ProgressBar bar = new ProgressBar(layout.getContext());
        show(wrap(bar));
    }

    void showContent() {
        show(null);
    }

    void showError(int drawableRes, String title, String desc, String buttonText, View.OnClickListener listener) {
        LinearLayout box = wrap(null);
        ImageView image = new ImageView(layout.getContext());
        image.setImageResource(drawableRes);
        box.addView(image);
        box.addView(text(title));
        box.addView(text(desc));
        Button button = new Button(layout.getContext());
        button.setText(buttonText);
        button.setOnClickListener(listener);
        box.addView(button);
        show(box);
    }

    private TextView text(String value) {
        TextView view = new TextView(layout.getContext());
        view.setText(value);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private LinearLayout wrap(View child) {
        LinearLayout box = new LinearLayout(layout.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        if (child != null) {
            box.addView(child);
        }
        return box;
    }

    /**
     * Shows the content children when state is null, else hides them under the state view.
     */
    private void show(View state) {
        if (stateView != null) {
            layout.removeView(stateView);
        }
        stateView = state;
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(state == null ? View.VISIBLE : View.GONE);
        }
        if (state != null) {
            layout.addView(state, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
