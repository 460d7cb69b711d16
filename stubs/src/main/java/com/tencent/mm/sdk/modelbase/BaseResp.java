/*
 * Stand-in for the WeChat Open SDK's BaseResp (not rebuilt: WeChat sign-in and share is an
 * outside service). Holds only the fields and codes the app reads.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A response WeChat delivers to the app's IWXAPIEventHandler.
 */
public abstract class BaseResp {

    /**
     * Result codes of a response.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /** One of {@link ErrCode}, or another negative code on failure. */
    public int errCode;
    /** The transaction of the request this answers. */
    public String transaction;
}
