/*
 * Envelope for an article detail reply, holding a result code, a message and the detail payload.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

public class ContentDetailResponse implements Serializable {
    public int rc;
    public String msg;
    public ContentDetailDataResponse data;
}
