package com.melvabex.sandbox.server.proxy;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes away the notification a stub service had to show when it went foreground: it goes
 * foreground under the same id and leaves it again at once, which removes the notification.
 */
public class ServiceNotificationRemover extends Service {

    /**
     * Asks the remover to take away the foreground notification of the stub service of a slot.
     */
    public static void remove(Service service, int vpid) {
        Intent intent = new Intent(service, ServiceNotificationRemover.class);
        intent.putExtra("id", notificationId(vpid));
        service.startService(intent);
    }

    /**
     * The foreground notification id of a slot's stub service.
     */
    public static int notificationId(int vpid) {
        return 1000 + vpid;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("id")) {
            startForeground(intent.getIntExtra("id", 0), new Notification());
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
