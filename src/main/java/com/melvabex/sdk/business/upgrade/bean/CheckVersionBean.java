package com.melvabex.sdk.business.upgrade.bean;

/**
 * Answer of /boxv2/common/get_upgrade_info: the newest version of the app and where to get it.
 */
public class CheckVersionBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UpgradeInfoBean upgradeInfo;

        public UpgradeInfoBean getUpgradeInfo() {
            return upgradeInfo;
        }

        /**
         * The newest version: its code and name, what changed (HTML), whether the upgrade is
         * forced, and the package's address.
         */
        public static class UpgradeInfoBean {
            private int verCode;
            private String verName;
            private String description;
            private boolean enforce;
            private String downloadUrl;

            public int getVerCode() {
                return verCode;
            }

            public String getVerName() {
                return verName;
            }

            public String getDescription() {
                return description;
            }

            public boolean isEnforce() {
                return enforce;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }
    }
}
