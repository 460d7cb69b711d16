/*
 * Stand-in for Facebook Audience Network's NativeAd (not rebuilt: ads are an outside service).
 * Only the members the app calls, under their shipped obfuscated names. No ad ever loads here,
 * so an instance has no content and binds no views.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * A native ad whose parts the app lays out itself.
 */
public class NativeAd {

    /**
     * An image of the ad.
     */
    public interface Image {

        /** The image's address. */
        String a();
    }

    /** The title; none here. */
    public String g() {
        return null;
    }

    /** The body text; none here. */
    public String h() {
        return null;
    }

    /** The icon; none here. */
    public Image d() {
        return null;
    }

    /** The cover image; none here. */
    public Image e() {
        return null;
    }

    /** The call-to-action text; none here. */
    public String j() {
        return null;
    }

    /** Registers the view that shows the ad, for impressions and clicks. */
    public void a(View adView) {
    }

    /** Registers the view that shows the ad and the parts of it that take clicks. */
    public void a(View adView, List<View> clickableViews) {
    }

    /** Sets a listener for touches on the registered views. */
    public void a(View.OnTouchListener listener) {
    }

    /** Unregisters the views. */
    public void y() {
    }
}
