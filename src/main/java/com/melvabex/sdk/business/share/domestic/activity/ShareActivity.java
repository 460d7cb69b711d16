/*
 * Shows a share screen that reads title, desc, url and icon from the launching Intent and hands
 * them to ShareHelper2 when one of four share targets is tapped. A non-empty icon is first loaded
 * into a Bitmap by a Loader while a progress dialog is shown. Each tap stores the target in
 * shareType, reports it to ShareHelper2.callback if one is set, and logs a click event. QQ and
 * Qzone shares use this activity as their IUiListener, and any of complete, error or cancel closes
 * the screen.
 */
package com.melvabex.sdk.business.share.domestic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtatec.assistant.AppResources;
import com.ixtatec.assistant.ShareHelper2;
import com.ixtatec.assistant.BitmapLoader;
import com.ixtatec.assistant.EventLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, IUiListener {
    private LinearLayout wechatButton;
    private LinearLayout wechatMomentButton;
    private LinearLayout qqButton;
    private LinearLayout qzoneButton;
    private String title;
    private String desc;
    private String url;
    private String icon;
    /**
     * Stays null until the loader returns a non-null image, so a WeChat share tapped before
     * loading ends, or with no icon extra, passes null.
     */
    private Bitmap bitmap;
    private ProgressDialog progressDialog;

    private String shareType;

    /**
     * Reports right after the share call is issued, whatever its outcome. A null static callback
     * means nothing is reported.
     */
    private void reportShareType(String shareType) {
        if (ShareHelper2.callback != null) {
            ShareHelper2.callback.onResult(shareType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing this as the listener is what lets onComplete, onError and onCancel run for QQ
        // and Qzone shares.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> loggerParams = new HashMap<>();
        loggerParams.put("code", "0");

        int id = v.getId();
        // Back only closes the screen and logs or reports nothing, unlike the four share targets.
        if (id == AppResources.id.shareBack) {
            finish();
        } else if (id == AppResources.id.shareWechat) {
            shareType = "share_type_wechat";
            ShareHelper2.shareToWechat(this, title, desc, url, bitmap);
            reportShareType(shareType);

            EventLogger.logEvent("click_jump_WECHAT", loggerParams);

        } else if (id == AppResources.id.shareWechatMoment) {
            shareType = "share_type_wechat_moment";
            ShareHelper2.shareToWechatCircle(this, title, desc, url, bitmap);
            reportShareType(shareType);

            EventLogger.logEvent("click_jump_WECHAT_CIRCLE", loggerParams);

        } else if (id == AppResources.id.shareQq) {
            shareType = "share_type_qq";
            // QQ gets the icon string rather than the bitmap, so this path does not depend on the
            // loader having finished.
            ShareHelper2.shareToQQ(this, title, url, icon, desc, this);
            reportShareType(shareType);

            EventLogger.logEvent("click_jump_QQ", loggerParams);

        } else if (id == AppResources.id.shareQzone) {
            shareType = "share_type_qzone";
            // The Qzone call takes a list, which here holds only the icon string. That string is
            // null when the icon extra was missing.
            ArrayList<String> icons = new ArrayList<>();
            icons.add(icon);
            ShareHelper2.shareToQzone(this, title, desc, url, icons, this);
            reportShareType(shareType);

            EventLogger.logEvent("click_jump_QQ_ZONE", loggerParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.layout.activityShare);
        final View backView = findViewById(AppResources.id.shareBack);
        backView.setOnClickListener(this);

        wechatButton = (LinearLayout) findViewById(AppResources.id.shareWechat);
        wechatButton.setOnClickListener(this);

        wechatMomentButton = (LinearLayout) findViewById(AppResources.id.shareWechatMoment);
        wechatMomentButton.setOnClickListener(this);

        qqButton = (LinearLayout) findViewById(AppResources.id.shareQq);
        qqButton.setOnClickListener(this);

        qzoneButton = (LinearLayout) findViewById(AppResources.id.shareQzone);
        qzoneButton.setOnClickListener(this);

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        icon = getIntent().getStringExtra("icon");

        // Built here but only shown by onCreateLoader, so a screen without an icon never displays
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(AppResources.string.loadingTips));

        // Load the share icon in the background when one is given
        if (!TextUtils.isEmpty(icon)) {
            // The callbacks object's hash code serves as the loader id. restartLoader replaces any
            // loader already under that id instead of reusing its old result.
            getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), null, loaderCallbacks);
        }

        HashMap<String, String> loggerParams = new HashMap<>();
        loggerParams.put("code", "0");
        EventLogger.logEvent("page_show_result_ShareEventActivity", loggerParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the loaded image's pixel memory. When no image was ever loaded the field is null
        // and this is skipped.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * A QQ or Qzone share has ended: the screen closes.
     */
    @Override
    public void onComplete(Object response) {
        finish();
    }

    /**
     * Failure and cancellation close the screen just like completion, with no separate message.
     */
    @Override
    public void onError(UiError error) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    private final LoaderManager.LoaderCallbacks<Bitmap> loaderCallbacks = new LoaderManager.LoaderCallbacks<Bitmap>() {

        @Override
        public Loader<Bitmap> onCreateLoader(int id, Bundle bundle) {
            // Paired with the dismiss in onLoadFinished, so the dialog covers the whole load.
            progressDialog.show();
            return new BitmapLoader(ShareActivity.this, icon);
        }

        @Override
        public void onLoadFinished(Loader<Bitmap> bitmapLoader, Bitmap bitmap) {
            progressDialog.dismiss();
            // A failed load yields null, and the field keeps its previous value, null at first.
            if (bitmap != null) {
                ShareActivity.this.bitmap = bitmap;
            }
        }

        @Override
        public void onLoaderReset(Loader<Bitmap> bitmapLoader) {

        }
    };
}
