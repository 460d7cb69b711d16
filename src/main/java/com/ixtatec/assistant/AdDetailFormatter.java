package com.ixtatec.assistant;

import com.ixtatec.assistant.ad.self.AdSelfModel;

/**
 * The detail of an ad that its events carry.
 */
public class AdDetailFormatter {

    /**
     * The self ad's fields as JSON text.
     */
    public static String format(AdSelfModel model) {
        return JsonUtils.toJson(model);
    }
}
