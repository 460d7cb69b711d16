package com.ixtatec.assistant;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the big image view.
 */
public class BitmapUtil {

    /**
     * The bitmap scaled down, keeping its aspect, to at most maxHeight pixels high (the bitmap
     * itself when it is low enough); null when there is no bitmap or scaling fails.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxHeight) {
        if (bitmap == null || bitmap.isRecycled() || maxHeight <= 0) {
            return null;
        }
        if (bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        try {
            int width = Math.max(1, Math.round(bitmap.getWidth() * (float) maxHeight / bitmap.getHeight()));
            return Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Whether the image at url has loaded in full before, through ImageLoader2.
     */
    public static boolean isImageCached(String url) {
        return url != null && ImageLoader2.LOADED.contains(url);
    }
}
