/*
 * Loads the processing-order page in the background, starting at construction, and yields a parsed
 * DealProcessBean or null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.beans.DealProcessBean;

public class DealProcessLoader extends AsyncTaskLoader {
    private final String apiPath = "/boxv2/order/processing_order_page";

    public DealProcessLoader(Context context) {
        super(context);
        forceLoad();
    }

    public DealProcessBean requestProcessingOrder() {
        DealProcessBean responseBean = null;
        try {
            // The body is passed as null rather than as an empty JSON object. Failures in posting
            // or parsing leave the result null.
            String result = ApiClient.postJson(apiPath, null);
            responseBean = JsonUtils.fromJson(result, DealProcessBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    @Override
    public Object loadInBackground() {
        return requestProcessingOrder();
    }
}
