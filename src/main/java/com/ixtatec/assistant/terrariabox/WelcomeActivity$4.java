package com.ixtatec.assistant.terrariabox;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.PolicyModel;

import java.util.List;
import java.util.Random;

/**
 * Callbacks for the splash ad loader. They decide whether the ad is shown and build the ad timer.
 */
final class WelcomeActivity$4 implements LoaderManager.LoaderCallbacks {
    final WelcomeActivity outer;

    WelcomeActivity$4(WelcomeActivity activity) {
        this.outer = activity;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new AdLoader(this.outer, "1");
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        List adList = (List)data;
        WelcomeActivity activity = this.outer;

        PolicyModel policy;
        if(adList != null && adList.size() > 0) {

            // One ad is picked at random from the loaded list.
            IAd dto = (IAd)adList.get((new Random()).nextInt(adList.size()));

            if(dto != null) {
                policy = dto.getAdPolicy();
                if(policy != null) {
                    // With a null policy, adReady stays false and no ad is shown.
                    activity.adReady = policy.isAdEnabled();
                }

                if(activity.adReady) {
                    // adLoaded makes the skip timer's delayed navigation do nothing, and skipTimer
                    // is cancelled here as well.
                    activity.adLoaded = true;
                    if(activity.skipTimer != null) {
                        activity.skipTimer.cancel();
                        activity.skipTimer = null;
                    }

                    activity.showDownloadButton = policy.isCtaButtonShow();
                    // This must be set before adTimer is built below, which reads it.
                    activity.splashDurationSec = policy.getAutoCloseDelay();
                    activity.adClickMode = policy.getClickArea();

                    activity.splashAdContainer = (RelativeLayout)activity.findViewById(R.id.rl_splash_ad_container);
                    activity.splashAdContainer.setVisibility(View.VISIBLE);

                    activity.countDownText = (TextView)activity.findViewById(R.id.count_down_text);
                    activity.gameText1 = (TextView)activity.findViewById(R.id.tv_game_text1);
                    activity.gameText2 = (TextView)activity.findViewById(R.id.tv_game_text2);
                    activity.downloadButton = (TextView)activity.findViewById(R.id.tv_to_download);
                    activity.downloadButton.setText(dto.getAdPolicy().getCtaButtonTitle());
                    activity.gameText1.setText(dto.getTitle());
                    activity.gameText2.setText(dto.getDesc());
                    activity.adBackgroundImage = (ImageView)activity.findViewById(R.id.img_ad_pic_bg);
                    activity.baiduAdImage = (ImageView)activity.findViewById(R.id.img_baidu_ad_pic);
                    activity.countDownText.setOnClickListener(activity);
                    if(activity.showDownloadButton) {
                        activity.downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        activity.downloadButton.setVisibility(View.GONE);
                    }

                    // Mode 1 makes the background image the click target; otherwise the download
                    // button is.
                    if(activity.adClickMode == 1) {
                        activity.bindAdClick(dto, activity.adBackgroundImage);
                    } else {
                        activity.bindAdClick(dto, activity.downloadButton);
                    }

                    // Touch-position tracking sits on the container, separate from the click
                    // binding.
                    activity.splashAdContainer.setOnTouchListener(new WelcomeActivity$2(activity, dto));
                    final String imageUrl = dto.getImageUrl();
                    activity.findViewById(R.id.ll_ad_frame_bg).setVisibility(View.VISIBLE);
                    activity.baiduAdImage.setVisibility(View.VISIBLE);
                    AppInviteContent.Builder.loadImageWithPlaceholder(activity, imageUrl, activity.baiduAdImage);
                }
            }
        }

        // adTimer is built on every load result but started only when the ad is shown. With no ad,
        // skipTimer handles navigation.
        this.outer.adTimer = new WelcomeActivity$4$1(this, this.outer.splashDurationSec * 1000L);
        if(this.outer.adReady) {
            this.outer.adTimer.start();
        }

    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
