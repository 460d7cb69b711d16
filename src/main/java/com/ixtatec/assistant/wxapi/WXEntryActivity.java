/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. A login (SendAuth) result becomes a
 * "we_chat_result" broadcast carrying error_code. A share result notifies WXShareSuccessWatcher on
 * success, or broadcasts on denial or cancel. Each callback then finishes the activity.
 */
package com.ixtatec.assistant.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixtatec.assistant.sharethird.WXShareSuccessWatcher;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG ="WXEntryActivity";
    private IWXAPI api;

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {

    }

    @Override
    public int setContent() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // started the activity.
        this.setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;

            Intent intent = new Intent();
            intent.putExtra("error_code", sendResp.errCode);
            intent.setAction("we_chat_result");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(getPackageName());

            // Only code 0 adds we_chat_code. -4 and -2 each show their own toast, and any other
            // code shows the retry toast. The broadcast is sent in every case, so the receiver
            // learns failures from error_code.
            switch (sendResp.errCode) {
                case 0:
                    intent.putExtra("we_chat_code", sendResp.code);
                    break;
                case -4:
                    ToastUtils.showToast(getString(R.string.str_wechat_refuse));
                    break;
                case -2:
                    ToastUtils.showToast(getString(R.string.str_wechat_cancel));
                    break;
                default:
                    ToastUtils.showToast(getString(R.string.str_wechat_retry));
                    break;
            }
            sendBroadcast(intent);
        }else if(resp instanceof SendMessageToWX.Resp){
            Intent intent = new Intent();
            // Success and the two error codes below are the only outcomes handled. Any other code
            // shows nothing and sends no broadcast. Unlike the login branch, success here sends no
            // broadcast.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WXShareSuccessWatcher.getInstance().notifyShareSuccess();
                    if (resp.transaction.startsWith(WECHAT_TYPE)) {
                    }else if(resp.transaction.startsWith(WX_CIRCLE)){
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.showToast(getString(R.string.str_wechat_retry));
                    intent.putExtra("error_code", BaseResp.ErrCode.ERR_AUTH_DENIED);
                    intent.setAction("we_chat_result");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(getString(R.string.str_wechat_cancel));
                    intent.putExtra("error_code", BaseResp.ErrCode.ERR_USER_CANCEL);
                    intent.setAction("we_chat_result");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
        // The activity finishes after any response type, including ones matching neither branch.
        finish();
    }

    private final static String WECHAT_TYPE = "wechat";
    private final static String WX_CIRCLE = "wxcircle";
}
