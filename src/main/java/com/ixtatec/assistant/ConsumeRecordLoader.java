/*
 * Loads one page of consume records in the background, filtered by coins type. The constructor
 * stores both request values and immediately forces a load, whose result is the parsed
 * ConsumeRecordResponseBean or null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.beans.ConsumeRecordResponseBean;

import org.json.JSONObject;

public class ConsumeRecordLoader extends AsyncTaskLoader {

    private final String apiPath = "/boxv2/order/consume_record";
    private int coinsType;
    private int page;

    public ConsumeRecordLoader(Context context, int coinsType, int page) {
        super(context);
        this.coinsType = coinsType;
        this.page = page;
        forceLoad();
    }

    /**
     * Builds a body such as {"coinsType":1,"page":2} from the fields set in the constructor. Any
     * failure in building, posting or parsing leaves the result null.
     */
    public ConsumeRecordResponseBean requestRecords() {
        ConsumeRecordResponseBean responseBean = null;
        try {
            JSONObject params = new JSONObject();
            params.put("coinsType", coinsType);
            params.put("page", page);
            String res = ApiClient.postJson(apiPath, params.toString());
            responseBean = JsonUtils.fromJson(res, ConsumeRecordResponseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBean;
    }

    @Override
    public Object loadInBackground() {
        return requestRecords();
    }
}
