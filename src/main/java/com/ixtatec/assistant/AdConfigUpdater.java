/*
 * Fetches the ad configuration from the server as a background job and stores it in AdConfigStore,
 * where AdPolicyLoader later reads it.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.biz.common.Job;
import com.ixtatec.assistant.sdk.biz.mine.task.AdConfigStore;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;

import org.json.JSONObject;

public class AdConfigUpdater implements Job {

   @Override
   public void run(Object... params) {
       try {
           String response = ApiClient.postJson("/boxv2/ad/get_ad_config", new JSONObject().toString());
           AdConfingBean adConfingBean = JsonUtils.fromJson(response, AdConfingBean.class);
           // Only a response code of 0 replaces the stored config. Any other code, or any
           // exception, leaves the previous config in place.
           if (adConfingBean.getRc() == 0) {
               AdConfigStore.setAdConfig(adConfingBean);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
}
