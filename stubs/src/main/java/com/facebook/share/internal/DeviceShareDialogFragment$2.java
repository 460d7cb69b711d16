/*
 * Stand-in for a Facebook SDK share helper that the app imports under its shipped name
 * `DeviceShareDialogFragment$2` (not rebuilt: Facebook share is an outside service).
 */
package com.facebook.share.internal;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns share content into what the Facebook app takes.
 */
public final class DeviceShareDialogFragment$2 {

    private DeviceShareDialogFragment$2() {
    }

    /**
     * The addresses of a photo share's attachments; empty, as there is no attachment store here.
     */
    public static List<String> a(SharePhotoContent content, UUID callId) {
        return new ArrayList<String>();
    }

    /**
     * The action of an Open Graph share as JSON, its properties by name.
     */
    public static JSONObject a(UUID callId, ShareOpenGraphContent content) throws JSONException {
        ShareOpenGraphAction action = content.a();
        JSONObject json = new JSONObject();
        for (String key : action.b()) {
            json.put(key, JSONObject.wrap(action.a(key)));
        }
        return json;
    }
}
