package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

/**
 * Creates a charge order. forceLoad() in the constructor starts the request right away.
 */
public class CreateOrderLoader extends AsyncTaskLoader {
    private Bundle requestParams;

    public CreateOrderLoader(Context context, Bundle params) {
        super(context);
        requestParams = params;
        forceLoad();
    }

    public JSONObject createOrder() {
        try {
            JSONObject params = new JSONObject();
            // Bundle values are copied as they are. A missing key gives null, and JSONObject.put
            // with null removes that name from the body.
            params.put("proxyPkgName", requestParams.get("proxyPkgName"));
            params.put("platform", requestParams.get("platform"));
            params.put("goodsId", requestParams.get("goodsId"));

            String url = "/boxv2/charge/create_order";
            String response = ApiClient.postJson(url, params.toString());

            // Returns null on any failure, including a null Bundle or a non-JSON response.
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return this.createOrder();
    }
}
