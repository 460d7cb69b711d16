/*
 * One row of a paged guide list, holding content fields alongside an isAD flag and an IAd object
 * that has accessors.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import com.ixtatec.assistant.ad.common.IAd;

import java.io.Serializable;

/**
 * 资讯攻略
 */

public class ContentListCommonResponse implements Serializable {
    public int match_id;
    public String subject;
    public String time;
    public String image;
    /**
     * Stored apart from adEntity; nothing in this class ties the flag to whether adEntity is set.
     */
    public boolean isAD;
    public String browse_count;
    public String video_url;
    public IAd adEntity ;

    public IAd getAdEntity() {
        return adEntity;
    }

    public void setAdEntity(IAd adEntity) {
        this.adEntity = adEntity;
    }
}
