package com.ixtatec.assistant.biz.gallery.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch or double tap zooms (1x to 3x), a drag pans the zoomed
 * image. A tap on the shown image goes to the PhotoTapListener with its place in the image
 * (0..1 each way), a tap beside it to the ViewTapListener; a long press to the long click
 * listener. Zooming switches the view to a matrix over the scale type's own placement; back at
 * 1x the scale type applies again.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 3f;

    /** Told of a tap on the image, with x and y as fractions of its shown width and height. */
    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** Told of a tap beside the image, with the view coordinates. */
    public interface ViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private ImageView.ScaleType scaleType;
    private float scale = 1f;
    private PhotoTapListener photoTapListener;
    private ViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleType = imageView.getScaleType() == ImageView.ScaleType.MATRIX ? ImageView.ScaleType.FIT_CENTER : imageView.getScaleType();
        gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleGestures = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /**
     * How the image is placed at 1x; the zoom returns to 1x.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
        }
        scale = 1f;
        zoom.reset();
        imageView.setScaleType(this.scaleType);
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    private void zoomBy(float factor, float x, float y) {
        if (imageView.getDrawable() == null) {
            return;
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (target == 1f) {
            setScaleType(scaleType);
            return;
        }
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            base.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        zoom.postScale(target / scale, target / scale, x, y);
        scale = target;
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        imageView.setImageMatrix(m);
    }

    private void tap(float x, float y) {
        Drawable d = imageView.getDrawable();
        RectF shown = null;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(shown);
            shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        if (shown != null && shown.contains(x, y)) {
            if (photoTapListener != null) {
                photoTapListener.onPhotoTap(imageView, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
            }
        } else if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }
}
