package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.mine.market.beans.ExchangePageBean;

import org.json.JSONObject;

/**
 * Loads the exchange page for one goods id. Loading starts as soon as the loader is created.
 */
public class ExchangeInfoLoader extends AsyncTaskLoader {
    private String goodsId;

    public ExchangeInfoLoader(Context context, String goodsId) {
        super(context);
        this.goodsId = goodsId;
        forceLoad();
    }

    /**
     * Returns null when the request throws; otherwise returns whatever JsonUtils.fromJson gives.
     */
    public ExchangePageBean loadExchangeInfo() {
        try {
            JSONObject params = new JSONObject();
            // A null goodsId is left out of the request body.
            params.put("goodsId", this.goodsId);

            String url = "/boxv2/shop/get_exchange_info_v2";
            String response = ApiClient.postJson(url, params.toString());
            ExchangePageBean exchangePageBean = JsonUtils.fromJson(response, ExchangePageBean.class);
            return exchangePageBean;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return this.loadExchangeInfo();
    }

}
