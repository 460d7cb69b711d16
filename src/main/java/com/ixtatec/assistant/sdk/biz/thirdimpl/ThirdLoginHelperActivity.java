package com.ixtatec.assistant.sdk.biz.thirdimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Base of the login screen: signs in with WeChat (type 1) or QQ (type 2) and hands the auth code
 * the SDK gives to onAuthTokenReceived, or the reason it failed to onLoginError.
 */
public class ThirdLoginHelperActivity extends BaseActivity {
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_QQ = 2;
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "1105840410";

    private Tencent tencent;
    private BroadcastReceiver weChatReceiver;

    /**
     * Hears the QQ sign-in: its access token is the auth code.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            String token = response instanceof JSONObject ? ((JSONObject) response).optString("access_token") : "";
            if (token.isEmpty()) {
                onLoginError(TYPE_QQ, "QQ登录失败");
            } else {
                onAuthTokenReceived(TYPE_QQ, token);
            }
        }

        @Override
        public void onError(UiError error) {
            onLoginError(TYPE_QQ, error.errorMessage);
        }

        @Override
        public void onCancel() {
            onLoginError(TYPE_QQ, "取消登录");
        }
    };

    /**
     * WeChat sign-in: sends the auth request; the WeChat entry activity broadcasts the answer
     * ("we_chat_result" with error_code and, on success, we_chat_code). Until it comes the loading
     * dialog stays, and back leaves. Without WeChat the login fails at once.
     */
    public void startSecondaryLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        if (!api.isWXAppInstalled()) {
            onLoginError(TYPE_WECHAT, getString(R.string.no_wechat_please_install));
            return;
        }
        if (weChatReceiver == null) {
            weChatReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String code = intent.getStringExtra("we_chat_code");
                    if (intent.getIntExtra("error_code", -1) == 0 && code != null) {
                        onAuthTokenReceived(TYPE_WECHAT, code);
                    } else {
                        onLoginError(TYPE_WECHAT, "微信登录失败");
                    }
                }
            };
            registerReceiver(weChatReceiver, new IntentFilter("we_chat_result"));
        }
        api.registerApp(WECHAT_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = getPackageName();
        api.sendReq(req);
    }

    /**
     * QQ sign-in; the answer comes to qqListener, directly or through onActivityResult.
     */
    public void startPrimaryLogin() {
        tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        tencent.login(this, "all", qqListener);
    }

    /**
     * An auth code arrived from the SDK of the given type.
     */
    public void onAuthTokenReceived(int type, String authCode) {
    }

    /**
     * The sign-in of the given type failed or was cancelled.
     */
    public void onLoginError(int type, String error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weChatReceiver != null) {
            unregisterReceiver(weChatReceiver);
            weChatReceiver = null;
        }
    }
}
