package com.ixtatec.assistant.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtatec.assistant.AppUtils;

/**
 * Opens QQ's join-group page for the group key the server config stored.
 */
public class QQGroupUtils {

    private static final String JOIN_GROUP_URI = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /**
     * Does nothing when no key is stored or QQ is not installed.
     */
    public static void joinGroup(Activity activity) {
        String key = AppUtils.getQqGroupKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_GROUP_URI + key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
