package com.ixtatec.assistant;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls into content providers without letting a missing or dying provider throw.
 */
public class ProviderCaller {

    /**
     * The provider's answer; null when the provider is missing or the call fails.
     */
    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A client held on the provider; null when there is none.
     */
    public static ContentProviderClient acquireClient(Context context, String authority) {
        try {
            return context.getContentResolver().acquireUnstableContentProviderClient(authority);
        } catch (Exception e) {
            return null;
        }
    }
}
