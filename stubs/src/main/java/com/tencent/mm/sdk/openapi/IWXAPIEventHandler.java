/*
 * Stand-in for the WeChat Open SDK's IWXAPIEventHandler (not rebuilt: WeChat sign-in and share is
 * an outside service).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what {@link IWXAPI#handleIntent} finds in the intent WeChat opened the app with.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
