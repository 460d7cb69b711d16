/*
 * Stand-in for Facebook Audience Network's background URL opener, under its shipped obfuscated
 * name `ac` (not rebuilt: ads are an outside service). It reports nothing to any ad server.
 */
package com.facebook.ads.internal.util;

import android.os.AsyncTask;

/**
 * Opens tracking addresses off the main thread; here it opens none.
 */
public class ac extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... urls) {
        return null;
    }
}
