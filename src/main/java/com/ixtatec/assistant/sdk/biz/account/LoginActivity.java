/*
 * Runs one third-party sign-in from start to finish. The launching intent picks WeChat or QQ and
 * starts the inherited login helper. The auth code it reports goes to a LoginLoader for the server
 * exchange, and a successful result is stored in AppUserConfig. handleIntent sets loginType, and
 * the loader callback reads it later, so handleIntent must run before any result arrives. Every
 * outcome (result, error or back key) ends by finishing the activity.
 */
package com.ixtatec.assistant.sdk.biz.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.LoginLoader;
import com.ixtatec.assistant.sdk.biz.account.beans.LoginAppBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.thirdimpl.ThirdLoginHelperActivity;
import com.ixtatec.assistant.widgets.ToastUtils;

/**
 * 登录解析activity
 */
public class LoginActivity extends ThirdLoginHelperActivity {
    /**
     * The hashCode of this callbacks object also serves as the loader id, so each restart replaces
     * the previous login request.
     */
    private LoaderManager.LoaderCallbacks<LoginAppBean> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // The progress is hidden first so it goes away on every path. rc 0 means success. A null
        // bean or a missing data object throws and falls into the catch, which shows the retry
        // toast.
        public void handleLoginResult(Loader<LoginAppBean> loader, LoginAppBean data) {
            hideProgress();
            try {
                if (data.getRc() == 0) {
                    UserInfoBean userInfoBean = data.getData().getUserInfo();
                    UserInfoWrapper wrapper = new UserInfoWrapper(data.getData().getToken(), data.getData().getUserInfo());
                    AppUserConfig.getInstance().updateUserInfo(wrapper);
                    AppUserConfig.getInstance().notifyLoginChange(userInfoBean);
                    // loginType is the value chosen in handleIntent: 1 for the "wechat" extra, 2
                    // for "qq".
                    AppUserConfig.getInstance().setLoginType(loginType);
                }
                // The server message is shown whether or not the login succeeded, as long as its
                // show flag is set.
                if (data.getData().getShowMsg().isIsShow()) {
                    com.ixtatec.assistant.widgets.ToastUtils.show(data.getData().getShowMsg().getMsg());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                com.ixtatec.assistant.widgets.ToastUtils.show("登陆失败请重试！");
            }
            LoginActivity.this.finish();
        }

        @Override
        public Loader<LoginAppBean> onCreateLoader(int id, Bundle args) {
            // args is the Bundle built in onAuthTokenReceived, carrying "authCode" and "type".
            return new LoginLoader(LoginActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoginResult(loader, (LoginAppBean) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    private int loginType = -1;

    /**
     * The new-task flag is added only for a non-activity context, which needs it to start an
     * activity.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The progress dialog appears before the login starts. The "wechat" extra wins if both are
     * set; with neither, loginType stays -1 and no login begins.
     */
    private void handleIntent(Intent intent) {//设置登录类型
        showProgress();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("wechat"))) {
            loginType = 1;
            startSecondaryLogin();
        } else if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("qq"))) {
            loginType = 2;
            startPrimaryLogin();
        }
    }

    @Override
    public void onAuthTokenReceived(int type, String authCode) {
        super.onAuthTokenReceived(type, authCode);
        Bundle authArgs = new Bundle();
        authArgs.putString("authCode", authCode);
        switch (type) {
            case TYPE_WECHAT:
                authArgs.putString("type", "wechat");
                break;
            case TYPE_QQ:
                authArgs.putString("type", "qq");
                break;
            default:
                break;
        }
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), authArgs,
                loaderCallbacks);
        Logger.log("<login_result> %s", "onAuthSuccess");
    }

    /**
     * A failure reported by the helper skips the loader entirely: the error text is toasted and
     * the activity closes.
     */
    @Override
    public void onLoginError(int type, String error) {
        super.onLoginError(type, error);
        hideProgress();
        ToastUtils.show(error);
        LoginActivity.this.finish();
        Logger.log("<login_result> %s", "onAuthError");
    }

    @Override
    public void showProgress() {
        super.showProgress();
        Dialog dialog = getLoadingDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }
}
