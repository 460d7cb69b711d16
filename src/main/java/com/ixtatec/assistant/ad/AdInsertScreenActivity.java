/*
 * Shows one interstitial ad full-screen. The ad object comes from MyApplication.splashAd when the
 * activity is created, and the activity finishes at once if none is set. The ad's policy decides
 * which view gets the ad's click handling, whether the call-to-action button and the close button
 * appear, and how large the tap area for closing is. Impression and click callbacks are reported
 * to AdEventTracker, and a tracked click closes the screen. A broadcast receiver registered in
 * onCreate and released in onDestroy lets other code close the screen by sending the action
 * "finish_adinsertscreen_activity".
 */
package com.ixtatec.assistant.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;

import java.util.HashMap;
import java.util.Map;

public class AdInsertScreenActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout containerLayout;

    /**
     * Sized in onCreate from the close button's size and the policy percentage; tapping it
     * finishes the activity through onClick.
     */
    private FrameLayout coverLayout;
    private ImageView adImageView;
    private ImageView littleIconView;
    private TextView  downloadButton;
    private ImageView closeButton;

    private TextView  descView;
    private TextView  titleView;

    /**
     * Only 1 and 2 lead to click wiring in onCreate: 1 hands the whole container to the ad, and 2
     * hands over only the download button. Any other value leaves the ad without a click target.
     */
    private int clickMode;//1:不可以点击按钮，2:可以点击按钮
    /**
     * Divided by 100 in onCreate and applied to the close button's width and height, so 100 gives
     * a cover the same size as the button.
     */
    private int sizePercent;//百分比，30%--30
    private boolean showDownload;
    private boolean showClose;
    private String  downloadText;
    private String  title;
    private String  desc;

    private String imageUrl;//插屏图片链接
    private String iconUrl;//小图标图片链接

    private IAd ad;

    /**
     * Set only after registerReceiver has been called, so onDestroy unregisters only a receiver
     * that was registered. It stays false when onCreate finishes early because no ad is set.
     */
    private boolean receiverRegistered;
    private FinishReceiver receiver;

    /**
     * Closes the outer activity on any broadcast whose action equals
     * "finish_adinsertscreen_activity"; other actions that reach it are ignored.
     */
    class FinishReceiver extends BroadcastReceiver {
        private AdInsertScreenActivity activity;
        public FinishReceiver(){
            this.activity = AdInsertScreenActivity.this;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(),"finish_adinsertscreen_activity")){
                activity.finish();
            }

        }
    }


    /**
     * These defaults never reach the layout: onCreate either replaces them from the ad and its
     * policy or finishes before building any views.
     */
    public AdInsertScreenActivity () {
        clickMode=1;
        sizePercent = 1;
        showDownload = true;
        showClose = true;
        downloadText = "";
        title = "";
        desc = "";
        imageUrl = "";
        iconUrl = "";
        ad = null;
        receiverRegistered = false;
        receiver = null;
    }


    @Override
    public void onClick(View v) {
        // Only the cover's id leads to finish. The ad image is also routed here in onCreate but
        // matches no case, so a tap on it does nothing in this method.
        switch (v.getId()){
            case R.id.fl_cover:
                this.finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Read from a static on MyApplication rather than from the intent, so that field must be
         // set before this activity starts.
         ad = MyApplication.splashAd;


        if (ad != null) {
            imageUrl = ad.getImageUrl();
            iconUrl = ad.getIconUrl();

            ad.getAdPolicy().isShowAdSigns();

            ad.getAdPolicy().getShowAdSignsPos();

            clickMode = ad.getAdPolicy().getClickArea();
            sizePercent = ad.getAdPolicy().getCrossClickArea() ;
            showDownload = ad.getAdPolicy().isCtaButtonShow();
            downloadText = ad.getAdPolicy().getCtaButtonTitle();
            showClose = ad.getAdPolicy().isShowCloseButton();
            title = ad.getTitle();
            desc = ad.getDesc();
        }
        else {
            // Finishing before setContentView means no views, listeners or receiver are set up for
            // a missing ad, and onDestroy then finds nothing to unregister.
            finish();
            return;
        }








        // Must come before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.ad_layout_insertscreen);

        adImageView = (ImageView)findViewById(R.id.iv_ad_insert_screen);
        littleIconView = (ImageView)findViewById(R.id.iv_little_game_icon);
        findViewById(R.id.iv_ad_bg);//背景
        findViewById(R.id.iv_ad_flag);
        downloadButton = (TextView)findViewById(R.id.tv_ad_download);
        descView = (TextView)findViewById(R.id.tv_game_text2);
        titleView = (TextView)findViewById(R.id.tv_game_text1);
        closeButton = (ImageView)findViewById(R.id.iv_close);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        containerLayout = (RelativeLayout)findViewById(R.id.rl_container);




        // Passes each URL together with the ImageView it belongs to: the large creative first,
        // then the small icon.
        AppInviteContent.Builder.loadImageWithPlaceholder(this, imageUrl, adImageView);

        AppInviteContent.Builder.loadImageWithPlaceholder(this, iconUrl, littleIconView);

        titleView.setText(title);
        descView.setText(desc);

        // An empty or null policy title keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(downloadText)) {
            downloadButton.setText(downloadText);
        }

        // Hides the close button's whole container, not just the icon.
        if (!showClose) {
            findViewById(R.id.fl_close_container).setVisibility(View.GONE);
        }

        if (!showDownload) {
            downloadButton.setVisibility(View.GONE);
        }

        // Float division keeps the fraction: 30 gives 0.3, where integer division would give 0.
        float realPercent = sizePercent/100.0f;

        //根据叉在容器中的大小，决定叉周边区域点击关闭的范围
        ViewGroup.LayoutParams closeButtonParams = closeButton.getLayoutParams();
        // The cast truncates toward zero: a 48 px side at 30% gives (int) 14.4 = 14 px.
        int height = (int) (closeButtonParams.height * realPercent);
        int width  = (int) (closeButtonParams.width * realPercent);


        // Replaces the cover's layout params outright, so only the computed width and height
        // apply, and any margins or gravity from the XML are dropped.
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(width,height );
        coverLayout.setLayoutParams(coverParams);


        AdDownloadHelper.prepare();


        adImageView.setOnClickListener(this);
        //如果策略 如果是1,可点击按钮假，不可以点击按钮
        // 否则，按钮真，可点击按钮
        if (clickMode == 1) {
            // In mode 1 the ad handles clicks on the whole container. The callbacks' own ad
            // parameter shadows the field. Both callbacks send the numeric source, the ad pid and
            // the detail in the bundle, and use the policy pid and the bid as tracking keys.
            ad.onClick(containerLayout, "AdInsertScreenActivity", "", new IAd.AdCallback() {
                @Override
                public void onImpression(IAd ad) {
                    if (ad != null) {
                        int adSourceType = ad.getAdFromType().getFrom();
                        String adPid = ad.getPid();
                        Map<String, String> bundle = new HashMap<>();
                        bundle.put("adSource", String.valueOf(adSourceType));
                        bundle.put("adPid", adPid);
                        bundle.put("adDetail", ad.getAdDetail());
                        AdEventTracker.track("impression", ad.getAdPolicy().getPid(), ad.getBid(), bundle);
                    }
                }

                @Override
                public void onClicked(IAd ad) {
                    if (ad != null) {
                        int adSourceType = ad.getAdFromType().getFrom();
                        String adPid =              ad.getPid();
                        Map<String, String> bundle = new HashMap<>();
                        bundle.put("adSource", String.valueOf(adSourceType));
                        bundle.put("adPid", adPid);
                        bundle.put("adDetail", ad.getAdDetail());
                        AdEventTracker.track("click", ad.getAdPolicy().getPid(), ad.getBid(), bundle);
                        // A tracked click closes the interstitial; if the callback receives null,
                        // nothing is tracked and the screen stays open.
                        AdInsertScreenActivity.this.finish();
                    }
                }
            });
        }
        else if (clickMode == 2) {
            // Mode 2 limits the click target to the download button; the callbacks match those of
            // mode 1 exactly.
            ad.onClick(downloadButton, "AdInsertScreenActivity", "", new IAd.AdCallback() {
                @Override
                public void onImpression(IAd ad) {
                    if (ad != null) {
                        int adSourceType = ad.getAdFromType().getFrom();
                        String adPid =              ad.getPid();
                        Map<String, String> bundle = new HashMap<>();
                        bundle.put("adSource", String.valueOf(adSourceType));
                        bundle.put("adPid", adPid);
                        bundle.put("adDetail", ad.getAdDetail());
                        AdEventTracker.track("impression", ad.getAdPolicy().getPid(), ad.getBid(), bundle);
                    }
                }

                @Override
                public void onClicked(IAd ad) {
                    if (ad != null) {
                        int adSourceType = ad.getAdFromType().getFrom();
                        String adPid =              ad.getPid();
                        Map<String, String> bundle = new HashMap<>();
                        bundle.put("adSource", String.valueOf(adSourceType));
                        bundle.put("adPid", adPid);
                        bundle.put("adDetail", ad.getAdDetail());
                        AdEventTracker.track("click", ad.getAdPolicy().getPid(), ad.getBid(), bundle);
                        AdInsertScreenActivity.this.finish();
                    }
                }
            });
        }

        // A tap on the cover finishes the activity through the fl_cover case in onClick.
        coverLayout.setOnClickListener(this);

        //注册广播
        if (!receiverRegistered){
            receiver = new FinishReceiver();
            IntentFilter finishFilter = new IntentFilter("finish_adinsertscreen_activity");
            registerReceiver(receiver, finishFilter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播
        if (receiverRegistered && receiver != null) {
            try {
                // Errors from unregistering are printed and swallowed so destruction continues,
                // and the finally block clears the flag in either case.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                receiverRegistered = false;
            }
        }
    }
}
