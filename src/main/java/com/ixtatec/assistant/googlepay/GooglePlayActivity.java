/*
 * Runs one in-app purchase for the product id passed in the launching intent. onCreate reads the
 * extras, checks that Google Play services are available and starts IabHelper setup. When setup
 * succeeds, the callback registers a receiver for purchase-update broadcasts and calls
 * startPurchase. The purchase result returns through onActivityResult to the helper, which reports
 * it to purchaseListener. Every failure path tracks an event, shows a toast, reports false through
 * PlayProvider.setResult and finishes the activity. onDestroy disposes the helper and unregisters
 * the receiver.
 */
package com.ixtatec.assistant.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;

public class GooglePlayActivity extends Activity implements com.facebook.d {
    String productId = "";
    private IabHelper billingHelper;
    /**
     * Set to true in both branches of onCreate, so onDestroy always tries to release the helper.
     */
    private boolean helperInitialized = false;
    private String page = "";
    private String param = "";
    /**
     * Stays null until setup succeeds, so onDestroy unregisters it only if it was actually
     * registered.
     */
    IabBroadcastReceiver billingReceiver;
    /**
     * Passed to launchPurchaseFlow and receives the outcome of the purchase.
     */
    private IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener(this);

    /**
     * Tracks a failed payment with the code as text, the message and the current product id. Local
     * failures in this class pass -1 as the code.
     */
    final void reportPayFailure(int errCode, String errMsg) {
        EventTracker.trackEvent("action_google_pay_fail", String.valueOf(errCode), "", errMsg,
                "GooglePlayActivity", productId);
    }

    // Reports a successful purchase of the current product.
    static void access$3500(GooglePlayActivity googlePlay) {
        EventTracker.trackEvent("action_google_pay_success", "0",
                "", "", "GooglePlayActivity", googlePlay.productId);
    }

    /**
     * Needs a helper whose setup has completed. Without one, it takes the standard failure path
     * instead of launching. The purchase is of type "inapp", and its result arrives later through
     * onActivityResult.
     */
    public final void startPurchase(String sku) {
        if (billingHelper == null) {
            reportPayFailure(-1, getResources().getString(R.string.str_pay_request_fail));
            ToastUtils.show(getResources().getString(
                    R.string.str_pay_request_fail));
            PlayProvider.setResult(false, -1, "");
            // finish is called only if the activity is not already finishing; both branches then
            // return.
            if (!isFinishing()) {
                finish();
                return;
            }
            return;
        }
        try {
            billingHelper.launchPurchaseFlow(this, sku, "inapp",
                    purchaseListener, "comiplayassistantterrariabox");
        } catch (IabHelper.IabAsyncInProgressException e1) {
            e1.printStackTrace();
            reportPayFailure(-1, getResources().getString(R.string.str_pay_request_fail));
            ToastUtils.show(getResources().getString(
                    R.string.str_pay_request_fail));
            PlayProvider.setResult(false, -1, "");
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance to handle the result; only results it does not handle
        // go to the default implementation.
        if (!billingHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_layout);
        // A missing extra yields null. A null productId is treated as empty later, so no purchase
        // starts, and null page and param values are passed to tracking unchanged.
        productId = getIntent().getStringExtra("id");
        page = getIntent().getStringExtra("page");
        param = getIntent().getStringExtra("param");
        // 0 is ConnectionResult.SUCCESS. Only in that case is a helper created and set up.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) ==
                0) {
            helperInitialized = true;
            billingHelper = new IabHelper(this,
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            billingHelper.startSetup(
                    new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public final void onIabSetupFinished(IabResult result) {
                            // On setup failure, the result's own code and message are tracked,
                            // shown and reported.
                            if (result.isFailure()) {
                                EventTracker.trackEvent("action_connect_google_fail",
                                        "" + result.code, "", result.message,
                                        "GooglePlayActivity", productId);
                                ToastUtils.show(result.message);
                                PlayProvider.setResult(false, result.code,
                                        "Connecting Google failed");
                                if (!isFinishing()) {
                                    finish();
                                    return;
                                }
                                return;
                            }
                            // The receiver is registered only after setup succeeds, before the
                            // purchase launches.
                            billingReceiver = new IabBroadcastReceiver();
                            IntentFilter broadcastFilter = new IntentFilter(
                                    "com.android.vending.billing.PURCHASES_UPDATED");
                            registerReceiver(billingReceiver, broadcastFilter);
                            // A null or empty id is reported as an illegal SKU instead of starting
                            // a purchase.
                            if (!TextUtils.isEmpty(productId)) {
                                startPurchase(productId);
                                return;
                            }
                            reportPayFailure(-1, getResources()
                                    .getString(R.string.str_pay_illegal_sku));
                            ToastUtils.show(
                                    getResources().getString(R.string.str_pay_illegal_sku));
                            PlayProvider.setResult(false, -1, "Illegal sku");
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
        } else {
            helperInitialized = true;
        }
        // The page view is tracked on every creation, whatever the Play services check returned.
        EventTracker.trackEvent("page_show_result_GooglePlayActivity", "0",
                "GooglePlayActivity", productId, page, param);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from dispose are caught so the receiver is still unregistered below.
        try {
            if (helperInitialized) {
                if (billingHelper != null) {
                    billingHelper.dispose();
                }
                billingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (billingReceiver != null) {
            unregisterReceiver(billingReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts.
        EventTracker.onPageEnd(this, "GooglePlayActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, "GooglePlayActivity");
    }
}
