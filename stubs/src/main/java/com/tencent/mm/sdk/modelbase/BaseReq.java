/*
 * Stand-in for the WeChat Open SDK's BaseReq (not rebuilt: WeChat sign-in and share is an outside
 * service). Holds only the field the app sets.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat.
 */
public abstract class BaseReq {
    /** Id the app gives the request; WeChat echoes it in the response. */
    public String transaction;
}
