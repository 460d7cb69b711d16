/*
 * Envelope for a guide list reply, holding a result code, a message and one page of rows.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

public class ContentListResponse implements Serializable {
    public int rc;
    public String msg;
    public ContentListDataResponse data;
}
