/*
 * A title bar that inflates a fixed layout into this FrameLayout and holds its five children: a
 * left icon button, a left text, a center title, a right text and a right icon button. Every
 * constructor runs init(), which looks up those children, gives each a click handler, and then
 * applies any XML attributes. The attributes set texts, sizes, colors and icons, and decide which
 * of the two left and two right controls are visible. The getters expose the children, and the
 * setters change text or icons after construction. All of these assume init() has already assigned
 * the child fields.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.StyleableAttrs;

public class TitleView extends FrameLayout {
    private ImageButton leftButton, rightButton;
    private TextView leftTextView, rightTextView;
    private TextView centerTitle;
    private Drawable backButtonIconSrc;
    private Drawable rightButtonIconSrc;
    private String centerTitleText;
    /**
     * 18 is only the fallback passed to getDimension. The view's size changes only when the
     * attribute is present, so without it the inflated layout's own size stays.
     */
    private float centerTextSize = 18;
    /**
     * White is the fallback passed to getColor. Unlike the size fallbacks, these colors are always
     * written to the center title, and to a side text whenever that side's text is non-empty.
     */
    private int rightTextColor = Color.parseColor("#FFFFFF");
    private float rightTextSize = 18;
    private String leftText;
    private String rightText;
    private int leftTextColor = Color.parseColor("#FFFFFF");
    private float leftTextSize = 18;
    private AccessToken.a listener;

    private int centerTitleTextColor = Color.parseColor("#FFFFFF");

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * With null attrs, the method stops after wiring the click handlers, so text, icons and
     * visibility stay as the layout file defines them.
     */
    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated views as children, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.common_custom_titleview_layout, this);
        leftButton = (ImageButton) findViewById(R.id.title_left_back);
        rightButton = (ImageButton) findViewById(R.id.title_right_button);
        centerTitle = (TextView) findViewById(R.id.center_title);
        leftTextView = (TextView) findViewById(R.id.left_text_button);
        rightTextView = (TextView) findViewById(R.id.right_text_button);
        // The handlers read titleView.listener when a click happens, not when they are created, so
        // a listener set later through setOnTitleBarListener is still seen.
        TitleView titleView = this;
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleView.listener != null) {
                    AccessToken.a titleBarListener = titleView.listener;
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccessToken.a titleBarListener = titleView.listener;
            }
        });
        centerTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleView.listener != null) {
                    AccessToken.a titleBarListener = titleView.listener;
                }
            }
        });
        leftTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleView.listener != null) {
                    AccessToken.a titleBarListener = titleView.listener;
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleView.listener != null) {
                    AccessToken.a titleBarListener = titleView.listener;
                }
            }
        });
        if (attrs != null) {
            // Each index is the position in StyleableAttrs.TitleView, and the reads below use them
            // as follows: 0, 1 and 2 are the center, left and right text; 3, 5 and 4 the matching
            // sizes; 6, 8 and 7 the matching colors; 9 and 10 the left and right icons.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.TitleView);
            centerTitleText = a.getString(0);
            // getDimension already returns pixels converted from dp or sp, so setTextSize uses
            // COMPLEX_UNIT_PX to avoid scaling twice. For example, 18sp at a font scale of 2 reads
            // as 36 and is applied as 36 px.
            centerTextSize = a.getDimension(3, centerTextSize);
            if (a.hasValue(3)) {
                centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
            }

            centerTitleTextColor = a.getColor(6, centerTitleTextColor);

            leftText = a.getString(1);
            leftTextColor = a.getColor(8, leftTextColor);
            leftTextSize = a.getDimension(5, leftTextSize);
            if (a.hasValue(5)) {
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
            }
            rightText = a.getString(2);
            rightTextColor = a.getColor(7, rightTextColor);
            rightTextSize = a.getDimension(4, rightTextSize);
            if (a.hasValue(4)) {
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            }
            boolean isSetRightButton = false;
            // The left side shows either the icon button or the text, never both. A missing (null)
            // or empty text selects the icon.
            if (TextUtils.isEmpty(leftText)) {
                leftButton.setVisibility(VISIBLE);
                leftTextView.setVisibility(GONE);
            } else {
                leftButton.setVisibility(GONE);
                leftTextView.setVisibility(VISIBLE);
                leftTextView.setText(leftText);
                leftTextView.setTextColor(leftTextColor);
            }
            // Without right text, both right controls are hidden. A right icon read further down
            // can make the button visible again.
            if (TextUtils.isEmpty(rightText)) {
                rightButton.setVisibility(GONE);
                rightTextView.setVisibility(GONE);
            } else {
                rightTextView.setVisibility(VISIBLE);
                rightTextView.setText(rightText);
                rightTextView.setTextColor(rightTextColor);
                isSetRightButton = true;
            }
            centerTitle.setText(centerTitleText);
            centerTitle.setTextColor(centerTitleTextColor);
            backButtonIconSrc = a.getDrawable(9);
            rightButtonIconSrc = a.getDrawable(10);
            if (backButtonIconSrc != null) {
                leftButton.setImageDrawable(backButtonIconSrc);

            }
            if (rightButtonIconSrc != null) {
                rightButton.setImageDrawable(rightButtonIconSrc);
                // Right text takes precedence: when both text and icon are given, the icon is set
                // but the button's visibility is left as the layout has it.
                if (!isSetRightButton) {
                    rightButton.setVisibility(VISIBLE);
                }
            }
            // Every read, including the drawables, happens before recycle, because the TypedArray
            // must not be used afterwards.
            a.recycle();

        }

    }

    public TextView getCenterTitle() {
        return centerTitle;
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setCenterTitle(int resId) {
        centerTitle.setText(resId);
    }

    public void setCenterTitle(String text) {
        centerTitle.setText(text);
    }

    public void setLeftButtonIcon(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setLeftTitle(int resId) {
        leftTextView.setText(resId);
    }

    public void setLeftTitle(String text) {
        leftTextView.setText(text);
    }

    /**
     * The stored value is the one the click handlers from init() read at click time.
     */
    public void setOnTitleBarListener(AccessToken.a listener) {
        this.listener = listener;
    }

    /**
     * Unlike the attribute path, this always shows the button, even when right text is visible.
     */
    public void setRightButtonIcon(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightTitle(int resId) {
        rightTextView.setText(resId);
    }

    public void setRightTitle(String text) {
        rightTextView.setText(text);
    }

}
