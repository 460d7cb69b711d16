/*
 * Stand-in for the WeChat Open SDK's IWXAPI (not rebuilt: WeChat sign-in and share is an outside
 * service). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands a request to WeChat; false when it was not sent. */
    boolean sendReq(BaseReq req);

    /** Delivers the response an intent carries to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
