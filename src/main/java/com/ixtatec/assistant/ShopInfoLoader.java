/*
 * Loader that fetches shop goods info with a null body and delivers the parsed MarketGoodsBean, or
 * null when the request or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.mine.market.beans.MarketGoodsBean;

public class ShopInfoLoader extends AsyncTaskLoader{

    public ShopInfoLoader(Context context) {
        super(context);
        // Loading begins during construction; no separate start call is needed.
        forceLoad();
    }

    public MarketGoodsBean loadShopInfo() {
        MarketGoodsBean goodsBean = null;
        try {
            String response = ApiClient.postJson("/boxv2/shop/get_info_v2", null);
            goodsBean = JsonUtils.fromJson(response, MarketGoodsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsBean;
    }

    @Override
    public Object loadInBackground() {
        return loadShopInfo();
    }
}
