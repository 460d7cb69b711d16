package com.ixtatec.assistant;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.share.model.AppInviteContent;

/**
 * Loads network images into views through Glide. While the settings' "no pictures" mode is on
 * and the device is off Wi-Fi, views get the placeholder instead.
 */
public class ImageLoader {

    /**
     * Loads url into view, showing common_place_bg while loading and on failure.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        AppInviteContent.Builder.loadImage(context, url, view);
    }

    /**
     * Same as loadImage.
     */
    public static void load(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    /**
     * Same as loadImage.
     */
    public static void load2(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    /**
     * Loads url into view with the given placeholder and error images.
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        if (AppInviteContent.Builder.isPictureDisabled() && com.facebook.DeviceHelper.isMobile(context)) {
            view.setImageResource(placeholderRes);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(view);
    }
}
