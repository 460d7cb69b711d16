/*
 * Envelope for a resource detail reply, holding a result code, a message and the detail payload.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import java.io.Serializable;

public class ResourceDetailEntity implements Serializable {

    private ResourceDetailDataEntity data;
    private String msg;
    /**
     * The explicit 0 equals Java's int default, so an instance built by the constructor reads 0
     * until setRc is called.
     */
    private int rc = 0;

    public ResourceDetailDataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(ResourceDetailDataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }
}
