package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;

/**
 * The trial games that pay coins for play time.
 */
public class GameListInfoBean {
    private int rc;
    private DataBean data;

    public static class DataBean {
        private List<GameBean> gameList;

        public static class GameBean {
            private String gameId;
            private String gameName;
            private String pkgName;
            private String gameIcon;
            private String downloadUrl;
            private int coins;
            private int playTime;
            private int status;
        }
    }
}
