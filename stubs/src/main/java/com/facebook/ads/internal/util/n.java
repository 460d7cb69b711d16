/*
 * Stand-in for Facebook Audience Network's ad click data, under its shipped obfuscated name `n`
 * (not rebuilt: ads are an outside service). Only the getters the app calls.
 */
package com.facebook.ads.internal.util;

import java.util.Collection;

/**
 * What an ad does when clicked.
 */
public interface n {

    /** The address opened on a click. */
    String C();

    /** When the click acts. */
    f D();

    /** The address opened when the click does not act. */
    String E();

    /** The packages of the ad's apps. */
    Collection<String> F();
}
