package com.ixtatec.assistant;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows an image from a url in a view.
 */
public class ImageDisplayLoader {
    public static void displayImage(Context context, String url, ImageView view) {
        ImageLoader.loadImage(context, url, view);
    }
}
