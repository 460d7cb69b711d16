/*
 * Serializable video guide entry: a numeric id, with title, cover image, view count and video
 * address as strings.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;

/**
 * 视频攻略
 */

public class VideoDataResponse implements Serializable{
    public int video_id;
    public String title;
    public String image;
    public String browse_count;
    public String video_url;
}
