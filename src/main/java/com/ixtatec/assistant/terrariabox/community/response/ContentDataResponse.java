/*
 * Pairs the video guide list with the article guide list; neither list is initialized here, so
 * each stays null until it is assigned.
 */
package com.ixtatec.assistant.terrariabox.community.response;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯攻略
 */

public class ContentDataResponse implements Serializable {
    public List<VideoDataResponse> videos;//视频攻略
    public List<ArticleDataResponse> articles;//资讯攻略
}
