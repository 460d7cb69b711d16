/*
 * Uploads a user's contact details and order image URL in the background, starting at
 * construction, and yields the parsed CommonResultBean or null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.beans.CommonResultBean;
import com.ixtatec.assistant.sdk.biz.account.beans.PurchaseRecordInfoBean;

import org.json.JSONObject;

public class UploadInfoLoader extends AsyncTaskLoader {
    private final String apiPath = "/boxv2/order/user_upload_info";
    private PurchaseRecordInfoBean purchaseInfo;

    public UploadInfoLoader(Context context, PurchaseRecordInfoBean purchaseInfo) {
        super(context);
        this.purchaseInfo = purchaseInfo;
        forceLoad();
    }

    /**
     * Reads contactType, contact and orderImgUrl straight from the bean given to the constructor.
     * A null bean throws inside the try, so the result is null. JSONObject.put with a null value
     * leaves that key out, so null fields are omitted from the body.
     */
    public CommonResultBean uploadInfo() {
        CommonResultBean retBean = null;
        try {
            JSONObject params = new JSONObject();
            params.put("contactType", purchaseInfo.contactType);
            params.put("contact", purchaseInfo.contact);
            params.put("orderImgUrl", purchaseInfo.orderImgUrl);
            String res = ApiClient.postJson(apiPath, params.toString());
            retBean = JsonUtils.fromJson(res, CommonResultBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBean;
    }

    @Override
    public Object loadInBackground() {
        return uploadInfo();
    }
}
