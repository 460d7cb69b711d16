package com.ixtatec.assistant;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads the big gallery images through Glide, and remembers which urls have loaded in full, so
 * that Glide's caches hold them (BitmapUtil.isImageCached).
 */
public class ImageLoader2 {
    static final Set<String> LOADED = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Loads url into view.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Loads url into view; the listener hears the failure or the loaded drawable first and may
     * take over setting it.
     */
    public static void loadImageWithListener(Context context, String url, ImageView view,
                                             final RequestListener<String, GlideDrawable> listener) {
        Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return listener.onException(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                LOADED.add(model);
                return listener.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
            }
        }).into(view);
    }
}
