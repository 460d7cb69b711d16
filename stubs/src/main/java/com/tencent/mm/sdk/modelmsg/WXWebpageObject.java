/*
 * Stand-in for the WeChat Open SDK's WXWebpageObject (not rebuilt: WeChat share is an outside
 * service).
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page shared by its address.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
