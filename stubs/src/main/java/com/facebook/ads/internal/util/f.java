/*
 * Stand-in for Facebook Audience Network's ad action kind, under its shipped obfuscated name `f`
 * (not rebuilt: ads are an outside service).
 */
package com.facebook.ads.internal.util;

/**
 * When an ad's click acts: never, or only if one of its apps is installed.
 */
public enum f {
    NONE, INSTALLED
}
