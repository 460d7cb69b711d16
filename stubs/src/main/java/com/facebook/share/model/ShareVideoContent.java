/*
 * Stand-in for the Facebook SDK's ShareVideoContent (not rebuilt: Facebook share is an outside
 * service).
 */
package com.facebook.share.model;

/**
 * A video shared to Facebook.
 */
public abstract class ShareVideoContent extends ShareContent {
}
