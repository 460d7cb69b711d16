package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;
import java.util.Map;

/**
 * The ad config: the ad policy with its slots and, per plugin package, the texts of its ad task
 * page.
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

            /**
             * Seconds between silent refreshes of the task list.
             */
            public int getRefreshInterval() {
                return refreshInterval;
            }

            public String getAid() {
                return aid;
            }

            public List getAd() {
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
