/*
 * Stand-in for the Facebook SDK's ShareLinkContent (not rebuilt: Facebook share is an outside
 * service). Only the getters the app calls, under their shipped obfuscated names.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link shared to Facebook.
 */
public abstract class ShareLinkContent extends ShareContent {

    /** The description of the link. */
    public abstract String a();

    /** The title of the link. */
    public abstract String b();

    /** The image shown with the link. */
    public abstract Uri c();
}
