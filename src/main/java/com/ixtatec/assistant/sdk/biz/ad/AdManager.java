package com.ixtatec.assistant.sdk.biz.ad;

import com.ixtatec.assistant.AdConfigUpdater;
import com.ixtatec.assistant.sdk.biz.mine.task.AdConfigStore;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;

import java.util.Map;

/**
 * The ad policy of the plugin ad tasks, as the ad config holds it.
 */
public class AdManager {

    /**
     * The page texts the ad policy holds for a plugin package, or null when it names none.
     */
    public static AdConfingBean.DataBean.AdPolicyBean.SelfBean getPolicyInfo(String pkgName) {
        AdConfingBean config = AdConfigStore.getAdConfig();
        if (config == null || config.getData() == null || config.getData().getAdPolicy() == null) {
            return null;
        }
        Map<String, AdConfingBean.DataBean.AdPolicyBean.SelfBean> self = config.getData().getAdPolicy().getSelf();
        return self == null ? null : self.get(pkgName);
    }

    /**
     * Fetches the ad config again.
     */
    public static void refreshAds() {
        new AdConfigUpdater().run();
    }
}
