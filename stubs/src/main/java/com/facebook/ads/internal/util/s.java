/*
 * Stand-in for Facebook Audience Network's inline image, under its shipped obfuscated name `s`
 * (not rebuilt: ads are an outside service).
 */
package com.facebook.ads.internal.util;

/**
 * An image carried as Base64 text in several densities.
 */
public interface s {

    /** The Base64 text of the image for a screen density. */
    String a(float density);
}
