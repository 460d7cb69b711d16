/*
 * Stand-in for the Facebook SDK's app call record, under its shipped obfuscated name `a` (not
 * rebuilt: Facebook share is an outside service).
 */
package com.facebook.internal;

import android.content.Intent;

import java.util.UUID;

/**
 * One call from the app to a Facebook dialog: its id and the intent that starts it.
 */
public class a {
    private final UUID callId = UUID.randomUUID();
    private Intent requestIntent;

    /** The call's id. */
    public UUID b() {
        return callId;
    }

    /** Sets the intent that starts the dialog. */
    public void a(Intent intent) {
        requestIntent = intent;
    }
}
