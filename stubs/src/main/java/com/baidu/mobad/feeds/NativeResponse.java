/*
 * Stand-in for the Baidu Mobads SDK's NativeResponse (not rebuilt: ads are an outside service).
 * Only the members the app calls: some under their plain names, some under their shipped
 * obfuscated ones. No ad is ever delivered here, so nothing implements it.
 */
package com.baidu.mobad.feeds;

import android.view.View;

/**
 * One native ad from Baidu.
 */
public interface NativeResponse {

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    /** The package of the advertised app; empty for a web ad. */
    String getAppPackage();

    void handleClick(View view);

    /** The title. */
    String a();

    /** The description. */
    String b();

    /** The icon's address. */
    String c();

    /** The image's address. */
    String d();

    /** Records that the ad is shown in the view. */
    void a(View view);

    /** Handles a click on the view. */
    void b(View view);
}
