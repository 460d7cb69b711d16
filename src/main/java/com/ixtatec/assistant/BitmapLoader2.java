package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an image in the background into a view and into the returned list, which is empty until
 * the image has arrived (and stays empty when there is none).
 */
public class BitmapLoader2 {

    public static List<Bitmap> loadBitmaps(Context context, String url, final ImageView view) {
        final List<Bitmap> bitmaps = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    view.setImageBitmap(bitmap);
                    bitmaps.add(bitmap);
                }
            });
        }
        return bitmaps;
    }
}
