/*
 * Stand-in for Facebook Audience Network's ad error, under its shipped obfuscated name `a` (not
 * rebuilt: ads are an outside service).
 */
package com.facebook.ads;

/**
 * Why an ad did not load.
 */
public class a {
    /** The code of a request that got no ad. */
    public static final int NO_FILL = 1001;

    private final int code;
    private final String message;

    public a(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() {
        return code;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
