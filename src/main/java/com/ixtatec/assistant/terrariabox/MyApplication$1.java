package com.ixtatec.assistant.terrariabox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity receiver. Each broadcast for which d() returns true starts a new fetch thread, so
 * close broadcasts can run several fetches.
 */
final class MyApplication$1 extends BroadcastReceiver {
    final MyApplication outer;

    MyApplication$1(MyApplication application) {
        this.outer = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (com.facebook.a.d(MyApplication.getInstance())) {
            (new Thread(new MyApplication$1$1(this))).start();
        }
    }
}
