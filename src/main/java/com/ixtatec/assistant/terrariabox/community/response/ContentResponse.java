/*
 * Envelope for the combined video and article guide reply.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

public class ContentResponse implements Serializable {
    public int rc;
    public String msg;
    public ContentDataResponse data;
}
