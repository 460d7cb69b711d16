package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;
import java.util.Map;

/**
 * Answer of /boxv2/ad/get_ad_config: the plugin ads' config (its id, refresh interval, which
 * positions show, and the page texts of each ad plugin).
 */
public class AdConfingBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AdPolicyBean adPolicy;

        public AdPolicyBean getAdPolicy() {
            return adPolicy;
        }

        public static class AdPolicyBean {
            private String aid;
            private int refreshInterval;
            private List<AdBean> ad;
            private Map<String, SelfBean> self;

            public String getAid() {
                return aid;
            }

            /** Seconds between refreshes of the ad tasks. */
            public int getRefreshInterval() {
                return refreshInterval;
            }

            public List<AdBean> getAd() {
                return ad;
            }

            public Map<String, SelfBean> getSelf() {
                return self;
            }

            public static class AdBean {
                private String pid;
                private boolean isShow;

                public String getPid() {
                    return pid;
                }

                public boolean isIsShow() {
                    return isShow;
                }
            }

            public static class SelfBean {
                private String pageTitle;
                private String pageTips;

                public String getPageTitle() {
                    return pageTitle;
                }

                public String getPageTips() {
                    return pageTips;
                }
            }
        }
    }
}
