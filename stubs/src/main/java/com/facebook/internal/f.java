/*
 * Stand-in for the Facebook SDK's dialog parameter provider, under its shipped obfuscated name
 * `f` (not rebuilt: Facebook share is an outside service).
 */
package com.facebook.internal;

import android.os.Bundle;

/**
 * Gives the parameters of a dialog call.
 */
public interface f {

    /** Parameters for a newer protocol version. */
    Bundle a();

    /** Parameters for an older protocol version. */
    Bundle b();
}
