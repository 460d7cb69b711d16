/*
 * Mutable, serializable holder for one ad event: pid, request time, bid and event name as strings,
 * plus a string-to-string map for any further event fields.
 */
package com.ixtatec.assistant.ad.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdEventModel implements Serializable {

    private String pid;
    private String req_time;
    private String bid;

    private String event;

    /**
     * Starts as an empty HashMap so callers can put entries into it at once; setAdEventMap
     * replaces the whole instance, and passing null makes getAdEventMap return null.
     */
    private Map<String,String> adEventMap = new HashMap<>();

    public Map<String, String> getAdEventMap() {
        return adEventMap;
    }

    public String getBid() {
        return bid;
    }

    public String getEvent() {
        return event;
    }

    public String getPid() {
        return pid;
    }

    public String getReqTime() {
        return req_time;
    }

    public void setAdEventMap(Map<String, String> adEventMap) {
        this.adEventMap = adEventMap;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setReqTime(String req_time) {
        this.req_time = req_time;
    }

}
