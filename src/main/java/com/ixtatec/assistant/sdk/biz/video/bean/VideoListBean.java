package com.ixtatec.assistant.sdk.biz.video.bean;

import java.util.List;

/**
 * One page of the video list: rc, and data with the videos and the next page's url ("" on the
 * last page).
 */
public class VideoListBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nextPageUrl;
        private List<VideoList> videoList;

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public List<VideoList> getVideoList() {
            return videoList;
        }

        /**
         * One video; play and like counts are text.
         */
        public static class VideoList {
            private int videoId;
            private String videoTitle;
            private String videoUrl;
            private String videoImage;
            private String playCount;
            private String likeCount;
            private boolean like;

            public int getVideoId() {
                return videoId;
            }

            public String getVideoTitle() {
                return videoTitle;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getVideoImage() {
                return videoImage;
            }

            public String getPlayCount() {
                return playCount;
            }

            public void setPlayCount(String playCount) {
                this.playCount = playCount;
            }

            public String getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(String likeCount) {
                this.likeCount = likeCount;
            }

            public boolean isLike() {
                return like;
            }

            public void setLike(boolean like) {
                this.like = like;
            }
        }
    }
}
