package com.melvabex.sandbox.service;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Constructor;

/**
 * A PendingIntent the sandbox registered: the package that created it and its kind. The static
 * helpers go between a PendingIntent and its sender binder through the framework's hidden members.
 */
public class PendingIntentData {
    public String creator;
    public int type;

    public PendingIntentData(String creator, int type) {
        this.creator = creator;
        this.type = type;
    }

    /**
     * The sender binder behind a PendingIntent; null when it cannot be read.
     */
    public static IBinder getTarget(PendingIntent pendingIntent) {
        try {
            Object target = PendingIntent.class.getMethod("getTarget").invoke(pendingIntent);
            return target instanceof IInterface ? ((IInterface) target).asBinder() : (IBinder) target;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A PendingIntent around a sender binder; null when the framework offers no such constructor.
     */
    public static PendingIntent getPendingIntent(IBinder target) {
        try {
            Constructor<PendingIntent> c = PendingIntent.class.getDeclaredConstructor(IBinder.class);
            c.setAccessible(true);
            return c.newInstance(target);
        } catch (Exception e) {
            return null;
        }
    }
}
