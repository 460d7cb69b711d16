/*
 * Stand-in for Facebook Audience Network's banner AdView (not rebuilt: ads are an outside
 * service). It loads no ad: every load reports no fill to the listener, and the view stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner ad's view.
 */
public class AdView extends View {
    private b listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(b listener) {
        this.listener = listener;
    }

    /**
     * Reports no fill to the listener.
     */
    public void loadAd() {
        if (listener != null) {
            listener.a(new a(a.NO_FILL, "No fill"));
        }
    }
}
