/*
 * Stand-in for the WeChat Open SDK's SendMessageToWX (not rebuilt: WeChat share is an outside
 * service). Holds only the fields and scenes the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat share messages.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * A share request: the message and where it goes.
     */
    public static class Req extends BaseReq {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the moments timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    /**
     * The result of a share request.
     */
    public static class Resp extends BaseResp {
    }
}
