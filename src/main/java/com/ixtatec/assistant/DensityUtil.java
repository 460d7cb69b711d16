package com.ixtatec.assistant;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return DimenUtils.dpToPx(context.getResources(), dp);
    }
}
