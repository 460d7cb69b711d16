/*
 * Stand-in for Facebook Audience Network's AdSize (not rebuilt: ads are an outside service).
 */
package com.facebook.ads;

/**
 * Sizes of a banner ad.
 */
public enum AdSize {
    BANNER_320_50
}
