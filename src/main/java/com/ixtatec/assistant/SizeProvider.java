package com.ixtatec.assistant;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The device screen's short and long side in pixels.
 */
public class SizeProvider {
    private DisplayMetrics metrics;

    public SizeProvider(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getMinSize() {
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public int getMaxSize() {
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public void close() {
        metrics = null;
    }
}
