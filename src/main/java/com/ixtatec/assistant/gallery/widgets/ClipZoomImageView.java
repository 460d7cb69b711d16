package com.ixtatec.assistant.gallery.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view the user zooms with two fingers, between the fitted size and four times it.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        if (getDrawable() == null || next == scale) {
            return true;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the fitted image the view shows now.
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        zoom.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
        scale = next;
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setImageMatrix(zoom);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
