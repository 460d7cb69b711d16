/*
 * Holds a response envelope: a result code rc that starts at 0, a message and a ResourceData
 * payload, each set and read through plain accessors; the nested ResourceType enum supplies the
 * type ItemEntity falls back to.
 */
package com.ixtatec.assistant.biz.resource.archive.bean;

import java.io.Serializable;

public class Resource implements Serializable {

    private int rc = 0;
    private String msg;
    private ResourceData data;

    public static enum ResourceType  {
       RESOURCE
    }

    public final static int AD_LOCATION = 1;

    public ResourceData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(ResourceData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }


}
