package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

/**
 * Exchanges goods by id. Returns the raw response string, or null when the request throws.
 */
public class ExchangeLoader extends AsyncTaskLoader {

    private Bundle requestParams;

    public ExchangeLoader(Context context, Bundle params) {
        super(context);
        requestParams = params;
        forceLoad();
    }

    public String exchangeGoods() {
        try {
            JSONObject params = new JSONObject();
            // A missing goodsId reads as null and is left out of the body.
            params.put("goodsId", requestParams.getString("goodsId"));

            String url = "/boxv2/exchange/do_v2";
            String response = ApiClient.postJson(url, params.toString());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return this.exchangeGoods();
    }

}
