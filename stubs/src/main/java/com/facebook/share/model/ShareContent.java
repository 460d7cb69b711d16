/*
 * Stand-in for the Facebook SDK's ShareContent (not rebuilt: Facebook share is an outside
 * service). Only the getters the app calls, under their shipped obfuscated names.
 */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

/**
 * Content of a Facebook share.
 */
public abstract class ShareContent implements ShareModel {

    /** The link the content points to. */
    public abstract Uri h();

    /** Ids of the people tagged. */
    public abstract List<String> i();

    /** Id of the place tagged. */
    public abstract String j();

    /** A reference the app attaches. */
    public abstract String k();
}
