/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent (not rebuilt: Facebook share is an
 * outside service). Only the getters the app calls, under their shipped obfuscated names.
 */
package com.facebook.share.model;

/**
 * An Open Graph action shared to Facebook.
 */
public abstract class ShareOpenGraphContent extends ShareContent {

    /** The action shared. */
    public abstract ShareOpenGraphAction a();

    /** The name of the action property shown in the preview. */
    public abstract String b();
}
