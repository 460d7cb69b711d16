/*
 * Stand-in for the Facebook SDK's SharePhotoContent (not rebuilt: Facebook share is an outside
 * service).
 */
package com.facebook.share.model;

/**
 * Photos shared to Facebook.
 */
public abstract class SharePhotoContent extends ShareContent {
}
