package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap flips it and reports the new
 * state to the OnToggleChanged listener; setToggle sets the state without reporting.
 */
public class ToggleButton extends View implements View.OnClickListener {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = Color.parseColor("#35B998");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setToggle(!toggleOn);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = toggleOn ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - 3, paint);
    }
}
