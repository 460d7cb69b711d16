package com.ixtatec.assistant;

import android.content.Context;
import android.os.ConditionVariable;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.account.beans.QiNiuTokenBean;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads one local file and yields its URL. The constructor calls forceLoad(), so the upload
 * starts as soon as the loader is created.
 */
public class ImageUploadLoader extends AsyncTaskLoader {


    private String filePath;
    private String hostUrl;
    private String uploadedKey;
    private String keyPrefix;
    private String keySuffix;

    private Configuration httpClient = new Configuration.Builder().build();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public ImageUploadLoader(Context context, String filePath, String keyPrefix, String keySuffix) {
        super(context);
        this.filePath = filePath;
        this.keySuffix = keySuffix;
        this.keyPrefix = keyPrefix;
        this.hostUrl = null;
        this.uploadedKey = null;
        forceLoad();
    }

    /**
     * The key is prefix, day stamp, "/", random UUID, then suffix. With prefix "p/" and suffix
     * ".png" that gives "p/", 8 digits, "/", a 36-character UUID, and ".png".
     */
    private String generateKey(String keyPrefix, String keySuffix) {
        return keyPrefix + dateFormat.format(new Date()) + "/" + UUID.randomUUID() + keySuffix;
    }

    /**
     * Returns "" when there is no file path or no key was recorded. Returns null when the token
     * request or its parsing throws.
     */
    public String getUploadUrl() {
        String url = null;
        try {
            String path = "/boxv2/common/qiniu/get_upload_token";
            String s = ApiClient.postJson(path, null);

            QiNiuTokenBean qiNiuToken = JsonUtils.fromJson(s, QiNiuTokenBean.class);

            String token = qiNiuToken.getData().getToken();
            this.hostUrl = qiNiuToken.getData().getHostUrl();

            // With an empty path no upload runs, but the token is still fetched.
            if (!TextUtils.isEmpty(this.filePath)) {
                String key = generateKey(this.keyPrefix, keySuffix);
                uploadImage(token, filePath, key);
            }

            if (uploadedKey == null) {
                url = "";
            } else {
                url = hostUrl + "/" + uploadedKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Blocks the calling thread until the completion handler opens the condition or 5000 ms pass.
     * Call it off the main thread only.
     */
    public void uploadImage(String token, String filePath, String key) {
        final ConditionVariable condition = new ConditionVariable(false);

        new UploadManager(this.httpClient).put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                // The key is kept only when the upload succeeded; otherwise uploadedKey stays null.
                if (responseInfo.isOK()) {
                    uploadedKey = key;
                }
                condition.open();
            }
        }, null);

        condition.block(5 * 1000);
    }

    @Override
    public Object loadInBackground() {
        return getUploadUrl();
    }

}
