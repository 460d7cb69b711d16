/*
 * Envelope for a resource list reply, holding a result code, a message and one page of listings.
 */
package com.ixtatec.assistant.terrariabox.modResource.entity;

import java.io.Serializable;

public class ResourceEntity implements Serializable{


    private ResourceDataEntity data;
    private String msg;
    /**
     * The explicit 0 equals Java's int default, so an instance built by the constructor reads 0
     * until setRc is called.
     */
    private int rc = 0;

    public ResourceDataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(ResourceDataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }
}
