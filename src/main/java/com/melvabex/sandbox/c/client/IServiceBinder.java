package com.melvabex.sandbox.c.client;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What a stub service hands out on bind: the sandboxed service's binder together with the
 * component it belongs to, so the binding side can tell which service answered.
 */
public interface IServiceBinder extends IInterface {

    ComponentName getComponent();

    IBinder getBinder();

    /**
     * Base of a service binder: a Binder that hands itself out as the interface.
     */
    abstract class BinderStub extends Binder implements IServiceBinder {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.c.client.IServiceBinder";

        public BinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service binder behind a binder of this process; null when it is none.
         */
        public static IServiceBinder asInterface(IBinder binder) {
            return binder == null ? null : (IServiceBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
