/*
 * Stand-in for the Facebook SDK's ShareModel (not rebuilt: Facebook share is an outside service).
 */
package com.facebook.share.model;

import android.os.Parcelable;

/**
 * Something that can be shared to Facebook.
 */
public interface ShareModel extends Parcelable {
}
