/*
 * Stand-in for the WeChat Open SDK's SendAuth (not rebuilt: WeChat sign-in is an outside
 * service). Holds the sign-in request and the response the app reads.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat sign-in messages.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * A sign-in request: the permissions asked for and a state value the app chooses.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * Sign-in result: on success {@link #code} is the auth code the app trades at its server.
     */
    public static class Resp extends BaseResp {
        public String code;
    }
}
