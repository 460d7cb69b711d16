/*
 * Stand-in for the Facebook SDK's FacebookActivity (not rebuilt: Facebook share is an outside
 * service). The app's share helpers name it as the target of their dialog intents; it shows
 * nothing.
 */
package com.facebook;

import android.app.Activity;

/**
 * The activity Facebook share dialogs run in.
 */
public class FacebookActivity extends Activity {
    /** Action of an intent that only carries a result back to the caller. */
    public static final String a = "com.facebook.FacebookActivity.PASS_THROUGH";
}
