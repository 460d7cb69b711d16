package com.ixtatec.assistant.terrariabox;

import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.AdPolicyModel;
import com.ixtatec.assistant.ad.config.PolicyTTLModel;
import com.ixtatec.assistant.utilities.ApiClient;

import org.json.JSONObject;

/**
 * Fetches the ad policy from the server on a worker thread started by the connectivity receiver.
 */
final class MyApplication$1$1 implements Runnable {
    private MyApplication$1 outer;

    MyApplication$1$1(MyApplication$1 receiver) {
        this.outer = receiver;
    }

    @Override
    public final void run() {
        synchronized(this.outer.outer) {
            if (!this.outer.outer.policyPending.booleanValue()) {
                return;
            }
            try {
                JSONObject parms = new JSONObject();
                String response = ApiClient.post("/api/v1/ad/get_policy", parms.toString());
                AdPolicyModel gsonPolicy = JsonUtils.fromJson(response, AdPolicyModel.class);

                // Only rc 0 counts as success. It stops further fetches by unregistering the
                // receiver. Any other rc, or an exception, leaves the receiver so the next
                // connectivity change retries.
                if (gsonPolicy.getRc() == 0) {
                    this.outer.outer.policyPending = Boolean.valueOf(false);
                    this.outer.outer.unregisterReceiver(this.outer.outer.connectivityReceiver);

                    PolicyTTLModel policyTTL = gsonPolicy.getData().getAdPolicy();
                    if (policyTTL != null) {
                        // The fetch time is stored with the policy before it is cached.
                        policyTTL.setLastTimes(System.currentTimeMillis());
                        AdConfigManager.saveCachedPolicy(policyTTL);
                        AdConfigManager.saveCachedPolicy(policyTTL, MyApplication.instance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
