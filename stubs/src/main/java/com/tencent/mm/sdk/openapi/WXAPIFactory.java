/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory (not rebuilt: WeChat sign-in and share is an
 * outside service). The handle it makes answers that WeChat is not installed, unless a test's own
 * setInstalled says it is, and sends nothing. Only a test's own call delivers a response: putResp
 * writes one into the intent that the test then starts the app's WXEntryActivity with, and
 * handleIntent hands it to the app's handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Makes the app's {@link IWXAPI}.
 */
public final class WXAPIFactory {

    private static final String EXTRA_KIND = "wxapi_stand_in_resp";
    private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
    private static final String EXTRA_TRANSACTION = "wxapi_stand_in_transaction";
    private static final String EXTRA_CODE = "wxapi_stand_in_code";
    private static final String KIND_AUTH = "auth";
    private static final String KIND_SHARE = "share";

    private static boolean installed;

    private WXAPIFactory() {
    }

    /**
     * For a test: whether the handles made from now on answer that WeChat is installed.
     */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /**
     * Returns a handle for the given app id; WeChat is not installed unless a test said so.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(installed);
    }

    /**
     * Writes a sign-in ({@link SendAuth.Resp}) or share ({@link SendMessageToWX.Resp}) response
     * into an intent, for a test to start the app's WeChat entry activity with.
     */
    public static Intent putResp(Intent intent, BaseResp resp) {
        intent.putExtra(EXTRA_KIND, resp instanceof SendAuth.Resp ? KIND_AUTH : KIND_SHARE);
        intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
        intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code);
        }
        return intent;
    }

    /**
     * The handle of a machine with or without WeChat; it sends nothing either way.
     */
    private static final class StandInApi implements IWXAPI {
        private final boolean installed;

        StandInApi(boolean installed) {
            this.installed = installed;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra(EXTRA_KIND);
            if (kind == null || handler == null) {
                return false;
            }
            BaseResp resp;
            if (KIND_AUTH.equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
