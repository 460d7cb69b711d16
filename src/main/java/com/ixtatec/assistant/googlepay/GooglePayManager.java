package com.ixtatec.assistant.googlepay;

import android.app.Activity;

/**
 * Keeps the app bound to Google Play's billing service while the main screen is up.
 */
public class GooglePayManager {
    private static GooglePayManager instance;
    private IabHelper billingHelper;

    public static synchronized GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Binds the billing service; a failed setup lets it go again.
     */
    public void init(Activity activity) {
        release();
        final IabHelper helper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure() && billingHelper == helper) {
                    release();
                }
            }
        });
    }

    /**
     * Unbinds the billing service, if bound.
     */
    public void release() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
