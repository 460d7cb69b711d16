/*
 * Holds a serializable list reply: an int rc, a msg text, a DataBean with a show-message block and
 * a list of game entries, and an empty TipsBean. Each GameListBean mixes two kinds of state. The
 * catalog fields are set by the ten-argument constructor, while download-time fields such as path,
 * progress, speed, sizes, status and download ID change only through setters. Several accessors
 * are aliases over one field, so a value written under one name is read back under the other. No
 * accessor checks its argument.
 */
package com.ixtatec.assistant.terrariabox.startmotor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the default is computed from the class shape. It changes
 * whenever members change, which breaks reading of instances serialized before the change.
 */
public class DownloadInfo implements Serializable {

    private DataBean data;
    private String msg;
    private int rc;
    private TipsBean tips;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public TipsBean getTips() {
        return tips;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setTips(TipsBean tips) {
        this.tips = tips;
    }

    public static class DataBean implements Serializable {

        private ShowMsgBean showMsg;
        /**
         * Null when never set. The list reference is stored and returned as is, so changes made
         * through getGame_list() show up in this bean.
         */
        private List<GameListBean> game_list;

        public List<GameListBean> getGame_list() {
            return game_list;
        }

        public ShowMsgBean getShowMsg() {
            return showMsg;
        }

        public void setGame_list(List<GameListBean> game_list) {
            this.game_list = game_list;
        }

        public void setShowMsg(ShowMsgBean showMsg) {
            this.showMsg = showMsg;
        }

        /**
         * A separate type from ConfigBean.DataBean.ShowMsgBean despite identical fields. isIsShow
         * reads the isShow flag, which is false by default.
         */
        public static class ShowMsgBean implements Serializable {

            private String msg;
            private boolean isShow;

            public String getMsg() {
                return msg;
            }

            public boolean isIsShow() {
                return isShow;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setIsShow(boolean isShow) {
                this.isShow = isShow;
            }
        }

        public static class GameListBean implements Serializable {

            /**
             * This text size is kept apart from size_bytes. Neither is derived from the other, so
             * both must be set to stay consistent.
             */
            private String size;
            private String url;
            private String title;
            private String en_title;
            /**
             * An int, so it holds at most 2,147,483,647 bytes, just under 2 GiB. The long
             * totalSize and finishedSize fields are not linked to it.
             */
            private int size_bytes;
            /**
             * Also reached through getGameId and setGameId.
             */
            private int t_id;
            private int fileType;
            private String icon;
            private String fileSuffix;
            private int is_compare;

            /**
             * Sets only the catalog fields; the download-time fields declared below start at null
             * or 0.
             */
            public GameListBean(String size, String url, String title, String en_title, int size_bytes, int t_id, int fileType, String icon, String fileSuffix, int is_compare) {
                this.size = size;
                this.url = url;
                this.title = title;
                this.en_title = en_title;
                this.size_bytes = size_bytes;
                this.t_id = t_id;
                this.fileType = fileType;
                this.icon = icon;
                this.fileSuffix = fileSuffix;
                this.is_compare = is_compare;
            }

            /**
             * Leaves every field at null or 0, for code that fills the bean through setters.
             */
            public GameListBean() {
            }

            /**
             * getSize_bytes and getSizeBytes are two names for the same read. setSize_bytes and
             * setSizeBytes write the same field, so the last call of either wins.
             */
            public int getSize_bytes() {
                return size_bytes;
            }

            public int getSizeBytes() {
                return size_bytes;
            }
            public void setSize_bytes(int size_bytes) {
                this.size_bytes = size_bytes;
            }

            public void setSizeBytes(int size_bytes) {
                this.size_bytes = size_bytes;
            }

            /**
             * 游戏下载地址
             */
            private String downloadPath;
            /**
             * 游戏进度
             */
            private int progress;
            /**
             * 游戏当前速度
             */
            private long currSpeed;
            /**
             * 状态
             */
            private int downloadStatus;
            /**
             * 已下载大小
             */
            private long finishedSize;
            /**
             * 总大小
             */
            private long totalSize;
            /**
             * 游戏下载ID
             */
            private long downloadId;
            /**
             * 版本
             */
            private String version;
            /**
             * 包名
             */
            private String packgeName;
            /**
             * 游戏网络状态
             */
            private int downloadNetStatus;

            public String getDownloadPath() {
                return downloadPath;
            }

            public void setDownloadPath(String downloadPath) {
                this.downloadPath = downloadPath;
            }

            /**
             * Stored as given, with no range check and no link to finishedSize or totalSize. For
             * example, setting 50 of 200 bytes finished does not make progress 25.
             */
            public int getProgress() {
                return progress;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            public long getCurrSpeed() {
                return currSpeed;
            }

            public void setCurrSpeed(long currSpeed) {
                this.currSpeed = currSpeed;
            }

            public int getDownloadStatus() {
                return downloadStatus;
            }

            public void setDownloadStatus(int downloadStatus) {
                this.downloadStatus = downloadStatus;
            }

            public long getFinishedSize() {
                return finishedSize;
            }

            public void setFinishedSize(long finishedSize) {
                this.finishedSize = finishedSize;
            }

            public long getTotalSize() {
                return totalSize;
            }

            public void setTotalSize(long totalSize) {
                this.totalSize = totalSize;
            }

            public long getDownloadId() {
                return downloadId;
            }

            public void setDownloadId(long downloadId) {
                this.downloadId = downloadId;
            }

            /**
             * getName and setName read and write title, the same field the constructor fills;
             * there is no separate name field.
             */
            public String getName() {
                return title;
            }

            public void setName(String title) {
                this.title = title;
            }

            /**
             * Alias over t_id, so setGameId and the constructor's t_id argument overwrite each
             * other.
             */
            public int getGameId() {
                return t_id;
            }

            public void setGameId(int t_id) {
                this.t_id = t_id;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getPackgeName() {
                return packgeName;
            }

            public void setPackgeName(String packgeName) {
                this.packgeName = packgeName;
            }

            public int getDownloadNetStatus() {
                return downloadNetStatus;
            }

            public void setDownloadNetStatus(int downloadNetStatus) {
                this.downloadNetStatus = downloadNetStatus;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getEn_title() {
                return en_title;
            }

            public void setEn_title(String en_title) {
                this.en_title = en_title;
            }

            public int getFileType() {
                return fileType;
            }

            public void setFileType(int fileType) {
                this.fileType = fileType;
            }

            public String getFileSuffix() {
                return fileSuffix;
            }

            public void setFileSuffix(String fileSuffix) {
                this.fileSuffix = fileSuffix;
            }

            /**
             * The reader has the field's own name rather than a get prefix, while the writer is
             * setIs_compare. JavaBeans introspection therefore finds a write-only is_compare
             * property.
             */
            public int is_compare() {
                return is_compare;
            }

            public void setIs_compare(int is_compare) {
                this.is_compare = is_compare;
            }
        }
    }

    /**
     * Empty like ConfigBean.TipsBean, but a separate type.
     */
    public static class TipsBean implements Serializable {
    }
}
