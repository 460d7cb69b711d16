package com.ixtatec.assistant.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service the main screen binds for as long as it lives. The code gives it no further task:
 * it only hands back a binder, which the main screen ignores.
 */
public class CheckFileService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
