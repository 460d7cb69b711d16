package com.ixtatec.assistant.ad.self;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.common.IAd;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the app's own ads of a slot from the server.
 */
public class SelfAdProvider {
    private static final SelfAdProvider instance = new SelfAdProvider();

    public static SelfAdProvider getInstance() {
        return instance;
    }

    /**
     * Asks the server for up to num ads of slot pid. A failed request or an rc other than 0 gives
     * an empty list. The request keeps ApiClient's own timeouts.
     */
    public List<IAd> loadAds(String pid, int num, long requestTimeout) {
        List<IAd> ads = new ArrayList<>();
        try {
            JSONObject params = new JSONObject();
            params.put("pid", pid);
            params.put("num", num);
            AdSelfWrapperEntity entity = JsonUtils.fromJson(
                    ApiClient.postJson("/boxv2/ad/get_self_ads", params.toString()), AdSelfWrapperEntity.class);
            if (entity != null && entity.getRc() == 0 && entity.getData() != null && entity.getData().getAds() != null) {
                for (AdSelfModel model : entity.getData().getAds()) {
                    ads.add(new AdNativeItem(model));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }
}
