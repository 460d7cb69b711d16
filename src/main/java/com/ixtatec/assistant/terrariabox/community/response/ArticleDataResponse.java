/*
 * Serializable article entry: a numeric topic id, with title, time, image and view count all kept
 * as strings.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

/**
 * 资讯攻略
 */

public class ArticleDataResponse implements Serializable {
    public int topic_id;
    public String title;
    public String time;
    public String image;
    public String browse_count;
}
