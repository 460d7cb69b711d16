/*
 * Receiver that GooglePlayActivity registers for purchase-update broadcasts; onReceive ignores
 * each intent.
 */
package com.ixtatec.assistant.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
