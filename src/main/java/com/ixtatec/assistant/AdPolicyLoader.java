/*
 * Loader that reads the cached ad configuration on a background thread, picks the ad entry for the
 * requested position and records the policy's aid with AdEventReporter. It depends on
 * AdConfigStore having been filled earlier, for example by AdConfigUpdater. If the config is
 * absent, the resulting exception is caught and printed.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.ad.AdEventReporter;
import com.ixtatec.assistant.sdk.biz.mine.task.AdConfigStore;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;

import java.util.ArrayList;
import java.util.List;

public class AdPolicyLoader extends AsyncTaskLoader{

    private Bundle args;

    private int adCount;

    private AdConfingBean adConfig;

    private String aid;

    private String pid;

    public AdPolicyLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    public List<AdPolicyItem> loadAdPolicy(){
        List<AdPolicyItem> list = new ArrayList<>();
        try {
            adConfig = AdConfigStore.getAdConfig();
            adCount = args.getInt("ad_count");
            // An absent or zero ad_count falls back to 9.
            if (adCount == 0){
                adCount = 9;
            }
            AdConfingBean.DataBean.AdPolicyBean policy = adConfig.getData().getAdPolicy();
            aid = policy.getAid();
            // ad_position defaults to 1 and indexes the ad list directly, so position 1 picks the
            // second entry. An index past the end throws and is caught below.
            int position = args.getInt("ad_position",1);
            AdConfingBean.DataBean.AdPolicyBean.AdBean adBean = policy.getAd().get(position);
            pid = adBean.getPid();
            // The aid is set only when the reporter has no ad id yet, so the first aid recorded is
            // kept.
            if(TextUtils.isEmpty(AdEventReporter.getInstance().adId))
                AdEventReporter.getInstance().setAdId(aid);
            adBean.isIsShow();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The list returned is the one created at the start, whether or not the lookups succeeded.
        return list;
    }

    @Override
    public Object loadInBackground() {
        return loadAdPolicy();
    }

    public static class AdPolicyItem{

        private Object value;

        public Object getValue(){
            return this.value;
        }
    }

}
