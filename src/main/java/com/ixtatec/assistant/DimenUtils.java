/*
 * Converts dp to whole pixels with the display density; the cast truncates, e.g. 10.5 px becomes
 * 10.
 */
package com.ixtatec.assistant;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtils {
    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Resources resources, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
