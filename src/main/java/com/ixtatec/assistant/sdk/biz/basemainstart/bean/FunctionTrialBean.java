package com.ixtatec.assistant.sdk.biz.basemainstart.bean;

import java.util.List;

/**
 * A mod function's trial: its group, the trial minutes and the ad plugins that extend it.
 */
public class FunctionTrialBean {
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String groupId;
        private String name;
        private int trialMinutes;
        private boolean adCompleted;
        private List<AdPluginBean> adPlugins;

        public static class AdPluginBean {
            private String pkgName;
            private String title;
        }
    }
}
