package com.ixtatec.assistant;

import android.content.res.Resources;

/**
 * Size of the device's screen in pixels, in its current orientation.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
