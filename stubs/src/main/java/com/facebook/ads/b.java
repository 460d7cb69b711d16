/*
 * Stand-in for Facebook Audience Network's ad listener, under its shipped obfuscated name `b` (not
 * rebuilt: ads are an outside service).
 */
package com.facebook.ads;

/**
 * Told what happens to a banner ad.
 */
public interface b {

    /** The ad did not load. */
    void a(a error);

    /** The ad loaded. */
    void b();

    /** The ad was clicked. */
    void c();
}
