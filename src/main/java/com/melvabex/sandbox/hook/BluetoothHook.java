package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

/**
 * Proxy for the bluetooth service (IBluetoothManager from API 17, IBluetooth before): calls go
 * out under the host package.
 */
final class BluetoothHook extends HostServiceHook {
    /**
     * The name the bluetooth service is registered under on this platform.
     */
    static final String SERVICE_NAME = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "bluetooth_manager" : "bluetooth";

    BluetoothHook(Context context, IInterface service) {
        super(context, service, SERVICE_NAME);
    }
}
