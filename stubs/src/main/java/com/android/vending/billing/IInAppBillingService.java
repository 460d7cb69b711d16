/*
 * Stand-in for Google Play's in-app billing service interface, version 3 (not rebuilt: Google
 * Play billing is an outside service). Stub is the Play side as this machine has it: billing is
 * unavailable and nothing is bought. Only a test's own call to Stub.setPurchase makes it sell one
 * item; its purchase screen then answers with the purchase data and signature the test gave.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the app asks Google Play's billing service.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns 0 if items of the given type can be bought by the package, else a billing response
     * code.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Returns a Bundle with RESPONSE_CODE and, when it is 0, BUY_INTENT: the PendingIntent of the
     * purchase screen for the sku.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * The Play side of the billing service.
     */
    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static String purchaseSku;
        private static String purchaseData;
        private static String purchaseSignature;
        private final Context context;

        /**
         * A billing service that makes its purchase screens in the given context.
         */
        public Stub(Context context) {
            this.context = context;
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service behind the binder, or null when there is none in this process.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        /**
         * For tests only: the one item the service sells and what its purchase screen answers;
         * a null sku takes it back.
         */
        public static synchronized void setPurchase(String sku, String data, String signature) {
            purchaseSku = sku;
            purchaseData = data;
            purchaseSignature = signature;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
            return purchaseSku == null ? RESULT_BILLING_UNAVAILABLE : RESULT_OK;
        }

        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                                                String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (purchaseSku == null || !purchaseSku.equals(sku)) {
                answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return answer;
            }
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchaseData)
                    .putExtra("INAPP_DATA_SIGNATURE", purchaseSignature);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }
    }
}
