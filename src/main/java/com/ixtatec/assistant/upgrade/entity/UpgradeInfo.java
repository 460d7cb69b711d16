/*
 * Serializable upgrade-check response: a message, a result code rc and an UpgradeData payload. The
 * payload holds the new version's code, name, description, download URL, store URL and enforce
 * flag, with plain getters and setters and no validation.
 */
package com.ixtatec.assistant.upgrade.entity;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    /**
     * Compared with getEnforce by the activity to decide whether the skip option appears; it is a
     * mutable static, not a constant.
     */
    public static int FORCE = 1;

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing UpgradeInfo,
     * which is also Serializable.
     */
    public class UpgradeData implements Serializable {
        private String latestUrl;
        private String gpMarketUrl;
        private String latestVerName;
        private String latestDes;
        /**
         * Compared with the installed versionCode; the upgrade dialog opens only when this is
         * greater, and a downloaded APK counts as current only when equal.
         */
        private int latestVerCode;
        private int enforce; // 0: 不强制, 1: 强制

        public int getEnforce() {
            return enforce;
        }

        public String getGpMarketUrl() {
            return gpMarketUrl;
        }

        public String getLatestDes() {
            return latestDes;
        }

        public String getLatestUrl() {
            return latestUrl;
        }

        public int getLatestVerCode() {
            return latestVerCode;
        }

        public String getLatestVerName() {
            return latestVerName;
        }

        public void setEnforce(int enforce) {
            this.enforce = enforce;
        }

        public void setGpMarketUrl(String gpMarketUrl) {
            this.gpMarketUrl = gpMarketUrl;
        }

        public void setLatestDes(String latestDes) {
            this.latestDes = latestDes;
        }

        public void setLatestUrl(String latestUrl) {
            this.latestUrl = latestUrl;
        }

        public void setLatestVerCode(int latestVerCode) {
            this.latestVerCode = latestVerCode;
        }

        public void setLatestVerName(String latestVerName) {
            this.latestVerName = latestVerName;
        }

    }

    private String msg;
    private int rc;
    private UpgradeData data;

    public UpgradeData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRc() {
        return rc;
    }

    public void setData(UpgradeData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

}
