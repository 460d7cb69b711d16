/*
 * Stand-in for the QQ Open SDK's Tencent (not rebuilt: QQ sign-in and share is an outside
 * service). Only the members the app calls, and the sign-in its login screen needs. QQ is never
 * installed here: a sign-in or share reports that to the listener's onError. Only a test's own
 * call delivers a result: it passes the intent from resultData, with RESULT_OK or
 * RESULT_CANCELED, to the app's onActivityResult, which the app routes to onActivityResultData.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's handle on QQ.
 */
public class Tencent {

    /** Error code of a request made while QQ is not installed. */
    public static final int ERROR_NOT_INSTALLED = -1;

    private static final String EXTRA_RESPONSE = "tencent_stand_in_response";

    private Tencent() {
    }

    /**
     * Returns a handle for the given QQ app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * No QQ sign-in session exists here.
     */
    public boolean isSessionValid() {
        return false;
    }

    /**
     * Signs in with the given permission scope: reports to the listener that QQ is not installed.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        notInstalled(listener);
        return ERROR_NOT_INSTALLED;
    }

    /**
     * Reports to the listener that QQ is not installed.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * Reports to the listener that QQ is not installed.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    /**
     * Hands the result an activity got back to the listener: onComplete with the response that
     * {@link #resultData} put in, or onCancel when the result was not OK. Returns false when the
     * result is not a QQ one.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        if (response == null || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response"));
        }
        return true;
    }

    /**
     * Builds the result data of a QQ request that answered with the given response, for a test to
     * hand to the app's onActivityResult.
     */
    public static Intent resultData(JSONObject response) {
        return new Intent().putExtra(EXTRA_RESPONSE, response.toString());
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed"));
        }
    }
}
