/*
 * One page of guide rows, together with the next-page address kept as text.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯攻略
 */

public class ContentListDataResponse implements Serializable {
    public List<ContentListCommonResponse> raider_list;
    public String next_page_url;
}
