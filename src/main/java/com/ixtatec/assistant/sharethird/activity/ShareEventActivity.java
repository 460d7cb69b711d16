/*
 * A share sheet that takes a title, description, URL and icon from its launching intent and sends
 * them to WeChat chat, WeChat moments, QQ or QZone, depending on which button is tapped. Each tap
 * records the chosen channel in shareChannel and reports a click event. QQ and QZone results come
 * back through onActivityResult to the Tencent listener callbacks. Each of those callbacks reports
 * a success or error event for the recorded channel and then closes the screen. WeChat success
 * arrives instead through the shared WXShareSuccessWatcher, which this activity observes from
 * onCreate to onDestroy and which simply closes it.
 */
package com.ixtatec.assistant.sharethird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BitmapLoader2;
import com.ixtatec.assistant.sharethird.WXShareSuccessWatcher;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShareEventActivity extends AppCompatActivity implements View.OnClickListener, IUiListener, Observer {


    private LinearLayout wechatButton;

    private LinearLayout wechatMomentButton;

    private LinearLayout qqButton;

    private LinearLayout zoneButton;

    private String shareTitle;

    private String shareDesc;

    private String shareUrl;

    private String shareIcon;

    // 0 = WeChat, 1 = WeChat moments, 2 = QQ, 3 = QZone
    private int shareChannel;
    /**
     * Filled in onCreate from the icon extra; onDestroy recycles its first element.
     */
    private List<Bitmap> bitmaps;
    /**
     * Static, so shared by every instance, and passed as the source argument of each channel click
     * report.
     */
    private static String statSource="";

    /**
     * Maps the channel code and outcome to an event name and reports it. For example, channel 3
     * with isSuccess true sends share_result_qq_zone_success. A channel outside 0 to 3 matches no
     * case, so the empty string is reported.
     */
    private static void reportShareResult(boolean isSuccess, int shareChannel) {
        String result = "";
        switch (shareChannel) {
            case 2:
                result = isSuccess ? "share_result_qq_success" : "share_result_qq_error";
                break;
            case 3:
                result = isSuccess ? "share_result_qq_zone_success" : "share_result_qq_zone_error";
                break;
            case 0:
                result = isSuccess ? "share_result_wechat_success" : "share_result_wechat_error";
                break;
            case 1:
                result = isSuccess ? "share_result_wechat_moment_success" : "share_result_wechat_momen_error";
                break;
        }
        EventTracker.reportEvent(result, "0", "ShareEventActivity", null, "", "");
    }

    /**
     * True when the Tencent session for the fixed app id is not valid and QQ is installed.
     */
    private boolean isQqLoginRequired() {
        Tencent tencent = Tencent.createInstance("1105840410", MyApplication.getInstance());
        if (!tencent.isSessionValid() && AppInviteContent.Builder.isQqInstalled(this)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the WeChat API reports the app as both installed and supporting the API.
     */
    private static boolean isWechatReady() {
        if (!MyApplication.wxApi.isWXAppInstalled() || !MyApplication.wxApi.isWXAppSupportAPI()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Tencent SDK with this activity as listener, so a QQ or QZone
        // share ends in onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onCancel() {
        // A cancelled share counts as a failure for whichever channel was tapped last; before any
        // tap shareChannel holds 0.
        reportShareResult(false, shareChannel);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The default image URL for QQ and QZone, replaced below by the icon extra when that is
        // non-empty.
        String thumbUrl = ApiConfig.BASE_URL + "/api/redirect";
        switch (v.getId()) {
            case R.id.ll_wechat:
                // Each branch records its channel first so that a later result callback reports
                // against it.
                shareChannel = 0;
                String title = shareTitle;
                String desc = shareDesc;
                String url = shareUrl;
                Bitmap icon;
                if (bitmaps.isEmpty()) {
                    icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                } else {
                    icon = bitmaps.get(0);
                }
                AppInviteContent.Builder.shareToWeChatSession(this, title, desc, url);
                EventTracker.reportClick("click_jump_wechat", "ShareEventActivity", null, statSource, null);
                isWechatReady();
                break;
            case R.id.ll_wechat_moment:
                shareChannel = 1;
                title = shareTitle;
                desc = shareDesc;
                url = shareUrl;
                if (bitmaps.isEmpty()) {
                    icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                } else {
                    icon = bitmaps.get(0);
                }
                AppInviteContent.Builder.shareToWeChatTimeline(this, title, desc, url);
                EventTracker.reportClick("click_jump_wechat_moment", "ShareEventActivity", null, statSource, null);
                isWechatReady();
                break;
            case R.id.ll_qq:
                shareChannel = 2;
                title = shareTitle;
                desc = shareDesc;
                url = shareUrl;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(shareIcon)) {
                    thumbUrl = shareIcon;
                }
                final Tencent tencent = Tencent.createInstance("1105840410", MyApplication.getInstance());
                // The bundle is built and sent only when the session is not valid and QQ is
                // installed; in every other state the install-QQ toast is shown instead.
                if (!tencent.isSessionValid() && AppInviteContent.Builder.isQqInstalled(this)) {
                    bundle.putInt("req_type", 1);
                    bundle.putString("title", title);
                    bundle.putString("summary", desc);
                    bundle.putString("targetUrl", url);
                    bundle.putString("imageUrl", thumbUrl);
                    bundle.putString("cflag", "1");
                    tencent.shareToQQ(this, bundle, this);
                } else {
                    ToastUtils.show(R.string.str_please_install_QQ);
                }
                isQqLoginRequired();
                EventTracker.reportClick("click_jump_QQ", "ShareEventActivity", null, statSource, null);
                break;
            case R.id.ll_zone:
                shareChannel = 3;
                // QZone takes a list of image URLs, which here holds the single thumbUrl chosen
                // above.
                ArrayList<String> imageUrls = new ArrayList<>();
                if (!TextUtils.isEmpty(shareIcon)) {
                    thumbUrl = shareIcon;
                }
                imageUrls.add(thumbUrl);
                title = shareTitle;
                desc = shareDesc;
                url = shareUrl;
                bundle = new Bundle();
                final Tencent mTencent = Tencent.createInstance("1105840410", getApplicationContext());
                bundle.putInt("req_type", 0);
                bundle.putString("title", title);
                bundle.putString("summary", desc);
                bundle.putString("targetUrl", url);
                bundle.putStringArrayList("imageUrl", imageUrls);
                mTencent.shareToQzone(this, bundle, this);
                isQqLoginRequired();
                EventTracker.reportClick("click_jump_qq_qzone", "ShareEventActivity", null, statSource, null);
                break;

            // A tap on the root view, outside the four channel buttons, closes the sheet.
            case R.id.root:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onComplete(Object o) {
        // Reached after a QQ or QZone share succeeds; it reports success for the recorded channel
        // and closes.
        reportShareResult(true, shareChannel);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_layout);
        // The root view listens too, so a tap outside the buttons reaches onClick and dismisses
        // the screen.
        findViewById(R.id.root).setOnClickListener(this);
        this.wechatButton = (LinearLayout) findViewById(R.id.ll_wechat);
        this.wechatButton.setOnClickListener(this);
        this.wechatMomentButton = (LinearLayout) findViewById(R.id.ll_wechat_moment);
        this.wechatMomentButton.setOnClickListener(this);
        this.qqButton = (LinearLayout) findViewById(R.id.ll_qq);
        this.qqButton.setOnClickListener(this);
        this.zoneButton = (LinearLayout) findViewById(R.id.ll_zone);
        this.zoneButton.setOnClickListener(this);

        // Missing extras leave these fields null, and onClick passes them on as they are.
        shareTitle = getIntent().getStringExtra("title");
        shareDesc = getIntent().getStringExtra("desc");
        shareUrl = getIntent().getStringExtra("url");
        shareIcon = getIntent().getStringExtra("icon");
        // The ImageView is created only to be handed to the loader; this method does not add it to
        // the layout.
        ImageView iconImageView = new ImageView(this);
        bitmaps = BitmapLoader2.loadBitmaps(this,shareIcon,iconImageView);

        // Registering here and deleting in onDestroy keeps the singleton watcher from holding this
        // activity once it is destroyed; a WeChat success notification calls update.
        WXShareSuccessWatcher.getInstance().addObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXShareSuccessWatcher.getInstance().deleteObserver(this);

        // Only the first bitmap is recycled, and any exception from reading or recycling it is
        // ignored so teardown still completes.
        if(!bitmaps.isEmpty()){
            try {
                Bitmap bitmap = bitmaps.get(0);
                if(bitmap != null){
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onError(UiError uiError) {
        // A Tencent error is reported as a failure for the recorded channel before closing.
        reportShareResult(false, shareChannel);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageResume so the tracker can measure time on this screen.
        EventTracker.onPagePause(this, "ShareEventActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageResume(this, "ShareEventActivity");
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from the watcher closes the activity; the observable and its argument
        // are not inspected.
        finish();
    }
}
