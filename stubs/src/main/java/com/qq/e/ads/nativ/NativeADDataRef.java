/*
 * Stand-in for the GDT (Tencent ads) SDK's NativeADDataRef (not rebuilt: ads are an outside
 * service). Only the members the app calls. No ad is ever delivered here, so nothing implements
 * it.
 */
package com.qq.e.ads.nativ;

import android.view.View;

/**
 * One native ad from GDT.
 */
public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    /** True when the ad advertises an app to download. */
    boolean isAPP();

    /** Records that the ad is shown in the view. */
    void onExposured(View view);

    void onClicked(View view);
}
