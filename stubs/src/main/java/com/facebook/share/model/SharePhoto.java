/*
 * Stand-in for the Facebook SDK's SharePhoto (not rebuilt: Facebook share is an outside service).
 */
package com.facebook.share.model;

/**
 * One photo of a Facebook share.
 */
public abstract class SharePhoto implements ShareModel {
}
