/*
 * Fetches one resource's detail on a background thread as soon as the loader is built and parses
 * the reply into a ResourceDetailEntity. When the reply carries a detail item, a download bean is
 * built from it and attached to it. The bean combines that item's fields with the type and
 * category ids given at construction. Any failure along the way yields a null result.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDetailDataEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDetailEntity;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

import java.util.UUID;

import org.json.JSONObject;

public class ResourceDetailLoader extends AsyncTaskLoader {

    /**
     * Raw JSON request body; when null or empty, an empty object "{}" is posted instead.
     */
    private String detailParams;
    private int typeId;
    private int categoryId;

    public ResourceDetailLoader(Context context, String detailParams, int typeId, int categoryId) {
        super(context);
        this.detailParams = detailParams;
        this.typeId = typeId;
        this.categoryId = categoryId;
        forceLoad();
    }

    public ResourceDetailEntity loadDetail() {
        ResourceDetailEntity resourceDetail;
        try {
            JSONObject paramsObject = new JSONObject();
            String responseJson = ApiClient.postJson("/boxv2/material/get_detail", TextUtils.isEmpty(detailParams) ? paramsObject.toString() : detailParams);
            resourceDetail = JsonUtils.fromJson(responseJson, ResourceDetailEntity.class);
            if (resourceDetail != null) {

                // A parsed entity without a data object throws here, and the catch below turns
                // that into a null result.
                ResourceDetailDataEntity.ItemDetailEntity detail = resourceDetail.getData().getTerraria_detail();
                if (detail != null) {
                    DownloadInfo.DataBean.GameListBean bean = new DownloadInfo.DataBean.GameListBean(detail.getSize(), detail.getDownload_url(), detail.getTitle(),
                            TextUtils.isEmpty(detail.getEn_title()) ? UUID.randomUUID().toString() : detail.getEn_title(), detail.getSize_bytes(), typeId, categoryId, detail.getIcon_url(), detail.getApk_type(), detail.is_compare());
                    detail.setBean(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are swallowed so loadInBackground never throws; the caller just receives
            // null.
            resourceDetail = null;
        }
        return resourceDetail;
    }

    @Override
    public Object loadInBackground() {
        return loadDetail();
    }
}
