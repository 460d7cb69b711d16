/*
 * Stand-in for the WeChat Open SDK's WXMediaMessage (not rebuilt: WeChat share is an outside
 * service). Holds only the fields the app sets.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The content of a WeChat share: a media object with its title, description and thumbnail.
 */
public class WXMediaMessage {

    /**
     * The kind of content a message carries.
     */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** JPEG bytes of the thumbnail. */
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
    }
}
