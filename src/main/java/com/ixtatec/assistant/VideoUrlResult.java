package com.ixtatec.assistant;

/**
 * The playable url that CacheLoader resolved a video's url to.
 */
public class VideoUrlResult {
    private final String url;

    public VideoUrlResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
