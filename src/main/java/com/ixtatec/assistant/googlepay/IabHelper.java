package com.ixtatec.assistant.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.utilities.ToastUtils;

/**
 * The app's link to Google Play's in-app billing service (version 3): binds the service, checks
 * that in-app items can be bought, opens Play's purchase screen for a sku and checks its answer.
 * A purchase counts only when Play answers OK and the purchase data carries a valid signature
 * of the app's public key.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int API_VERSION = 3;
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private Context context;
    private final String signatureBase64;
    private ServiceConnection serviceConn;
    private IInAppBillingService service;
    private boolean setupDone;
    private boolean asyncInProgress;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Binds Play's billing service and tells the listener whether in-app items can be bought.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (context == null) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION,
                                context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Google Play billing could not be reached"));
                    return;
                }
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, setupDone
                        ? "Setup successful" : "Google Play billing is unavailable"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        boolean bound = false;
        try {
            bound = context.bindService(bind, serviceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!bound) {
            serviceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Google Play billing is unavailable"));
        }
    }

    /**
     * Opens Play's purchase screen for the sku; the answer arrives through
     * {@link #handleActivityResult}, which hands it to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType,
                                   PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("A purchase is in progress");
        }
        if (!setupDone || service == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Google Play billing is not set up"));
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType,
                    extraData);
            int response = responseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku));
                return;
            }
            PendingIntent screen = buy.getParcelable("BUY_INTENT");
            asyncInProgress = true;
            purchaseListener = listener;
            act.startIntentSenderForResult(screen.getIntentSender(), PURCHASE_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            asyncInProgress = false;
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "The purchase screen could not be opened"));
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Google Play billing could not be reached"));
        }
    }

    /**
     * Takes the answer of Play's purchase screen; returns false for other request codes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled"));
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data"));
            return true;
        }
        int response = responseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "The purchase failed"));
            return true;
        }
        if (!isSigned(data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Purchase signature verification failed"));
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"));
        return true;
    }

    /**
     * Unbinds the billing service; the helper is of no further use.
     */
    public void dispose() {
        if (serviceConn != null && context != null) {
            context.unbindService(serviceConn);
        }
        serviceConn = null;
        service = null;
        context = null;
        setupDone = false;
        purchaseListener = null;
    }

    /**
     * True when the purchase data is signed with the app's public key; a key that cannot be read
     * signs nothing.
     */
    private boolean isSigned(String purchaseData, String signature) {
        try {
            return AppInviteContent.Builder.verifySignature(signatureBase64, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * Told when setup ends, successful or not.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Thrown when a purchase is asked for while another is still open.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Ends GooglePlayActivity's purchase: reports the outcome to the mod waiting in PlayProvider
     * and closes the screen.
     */
    public static class PurchaseFinishedListener {
        private final GooglePlayActivity activity;

        public PurchaseFinishedListener(GooglePlayActivity activity) {
            this.activity = activity;
        }

        void onIabPurchaseFinished(IabResult result) {
            if (result.isFailure()) {
                activity.reportPayFailure(result.code, result.message);
                ToastUtils.show(result.message);
                PlayProvider.setResult(false, result.code, result.message);
            } else {
                GooglePlayActivity.access$3500(activity);
                PlayProvider.setResult(true, 0, "");
            }
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
