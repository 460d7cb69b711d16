/*
 * Shares web pages to QQ, Qzone and WeChat through SDK clients taken from OpenPlatforms when the
 * class loads. Each share method checks readiness first and shows a short toast instead of sharing
 * when the check fails. Both WeChat paths use one builder, which fills a webpage message, a
 * 144x144 JPEG thumbnail and a transaction id tagged by scene.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareHelper2 {

    public static IWXAPI wxApi;
    public static Tencent tencentApi;
    public static ResultCallback callback;
    /**
     * Drawable id used as the WeChat thumbnail when none is passed; set it before sharing without
     * a thumbnail.
     */
    public static int defaultIconRes = -1;

    static {
        // The references are copied once at class load, so later reassignments of the
        // OpenPlatforms fields are not seen here.
        wxApi = OpenPlatforms.wxApi;
        tencentApi = OpenPlatforms.tencent;
    }

    public static boolean isQqInstalled(Context context) {
        try {
            // getPackageInfo throws when the package is absent, so any exception reads as not
            // installed.
            context.getPackageManager().getPackageInfo(
                    "com.tencent.mobileqq", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isQqShareReady(Context context) {
        // All three conditions must hold; a null client short-circuits before the session check.
        return tencentApi != null && !tencentApi.isSessionValid() && isQqInstalled(context);
    }

    public static void shareToQQ(Activity activity, String title, String targetUrl,
            String imgUrl, String description, IUiListener callback) {
        if (isQqShareReady(activity)) {
            Bundle param = new Bundle();
            param.putInt("req_type", 1);
            param.putString("title", title);
            param.putString("summary", description);
            param.putString("targetUrl", targetUrl);
            param.putString("imageUrl", imgUrl);
            param.putString("cflag", String.valueOf(1));
            tencentApi.shareToQQ(activity, param, callback);
        } else {
            // The user sees this message whenever the readiness check fails.
            Toast.makeText(activity, AppRes.Strings.qqNotInstalledMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToQzone(Activity activity, String title, String description,
            String url, ArrayList<String> images, IUiListener callback) {
        if (isQqShareReady(activity)) {
            Bundle params = new Bundle();
            params.putInt("req_type", 0);
            params.putString("title", title);
            params.putString("summary", description);
            params.putString("targetUrl", url);
            // Qzone takes a list of image URLs under "imageUrl", where shareToQQ passes a single
            // string.
            params.putStringArrayList("imageUrl", images);
            tencentApi.shareToQzone(activity, params, callback);
        } else {
            Toast.makeText(activity, AppRes.Strings.qqNotInstalledMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isWechatReady() {
        // All three checks must pass; a null client counts as not ready.
        return wxApi != null
                && wxApi.isWXAppInstalled()
                && wxApi.isWXAppSupportAPI();
    }

    public static void shareToWechat(Context context, String title, String desc,
            String url, Bitmap thumb) {
        // Uses the session scene; shareToWechatCircle uses the timeline scene, and that argument
        // is the only difference.
        sendWechatWebpage(context, SendMessageToWX.Req.WXSceneSession, title, desc, url, thumb);
    }

    public static void shareToWechatCircle(Context context, String title, String desc,
            String url, Bitmap thumb) {
        sendWechatWebpage(context, SendMessageToWX.Req.WXSceneTimeline, title, desc, url, thumb);
    }

    private static void sendWechatWebpage(Context context, int scene, String title, String desc, String url, Bitmap thumb) {
        if (isWechatReady()) {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // A null thumb is replaced by the defaultIconRes drawable.
            if (thumb == null) {
                thumb = BitmapFactory.decodeResource(context.getResources(),
                        defaultIconRes);
            }
            msg.thumbData = toThumbData(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(scene);
            req.message = msg;
            // Title, description and URL are filled in after the objects are linked, which works
            // because req holds references to msg and webpage rather than copies.
            msg.title = title;
            msg.description = desc;
            webpage.webpageUrl = url;
            req.scene = scene;

            wxApi.sendReq(req);
        } else {
            Toast.makeText(context, AppRes.Strings.wechatNotInstalledMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private static byte[] toThumbData(Bitmap bitmap) {
        // Scales and center-crops to 144x144 whatever the source aspect ratio, then compresses at
        // JPEG quality 100.
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bitmap, 144, 144);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        thumbBmp.recycle();
        return out.toByteArray();
    }

    /**
     * Prefixes the current time in milliseconds with "wechat" for the session scene and with
     * "wxcircle" for any other scene.
     */
    private static String buildTransaction(int scene) {
        String type = null;
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            type = "wechat";
        } else {
            type = "wxcircle";
        }
        return (TextUtils.isEmpty(type)) ? String.valueOf(System
                .currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
