package com.ixtatec.assistant.terrariabox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.SkipTimer;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.event.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Splash screen. It leaves for MainTabActivity after the skip timer, or shows a splash ad with its
 * own countdown when an enabled ad loads.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * In seconds. The ad policy's auto-close delay overwrites it before adTimer is built.
     */
    long splashDurationSec = 2L;
    boolean adReady = false;
    boolean showDownloadButton = true;
    /**
     * A value of 1 binds the ad click to the background image; any other value binds it to the
     * download button.
     */
    int adClickMode = 2;
    boolean adClicked = false;
    boolean adLoaded = false;

    TextView countDownText;
    TextView downloadButton;
    TextView gameText1;
    TextView gameText2;
    RelativeLayout splashAdContainer;
    ImageView adBackgroundImage;
    ImageView baiduAdImage;

    SkipTimer adTimer;
    /**
     * Built at field initialisation, so it always uses the initial 2 s (2000 ms), even if
     * splashDurationSec changes later.
     */
    SkipTimer skipTimer = new DefaultSkipTimer(this, splashDurationSec * 1000L);

    private final LoaderManager.LoaderCallbacks<List<IAd>> adLoaderCallbacks = new AdLoaderCallbacks(this);


    @Override
    public int setContent() {
        return R.layout.welcome_layout;
    }


    @Override
    public void beforeSetContent() {
        super.beforeSetContent();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initView() {
        if (AdConfigManager.adEnabled) {
            // The loader id is the callbacks' hash code. skipTimer starts either way and is
            // cancelled only if an enabled ad arrives.
            getSupportLoaderManager().restartLoader(this.adLoaderCallbacks.hashCode(), null, this.adLoaderCallbacks);
            this.skipTimer.start();
        } else {
            this.skipTimer.start();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        tintManager.setStatusBarTintEnabled(false);

        //打开App时上报FB事件
        try {
            // A launch intent without a data URI throws here and is caught, so the event is
            // skipped.
            if (!TextUtils.isEmpty(getIntent().getData().getQueryParameter("id")) && PrefsUtil.isOpenedFromFb()) {
                EventTracker.track("OPEN_APP_FROM_FB_ACTION", "0", "", "", "", "", "", "", "", "", "", "", "");
                PrefsUtil.markOpenedFromFb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart("WelcomeActivity", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd("WelcomeActivity", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.count_down_text) {
            String adText = ((TextView) v).getText().toString();
            // Skipping works only once the ad countdown has finished and the text shows the skip
            // label.
            if (adText.contains(getString(R.string.skip_page))) {
                this.startActivity(new Intent(this, MainTabActivity.class));
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    void bindAdClick(final IAd ad, View view) {
        ad.onClick(view, "WelcomeActivity", "", new IAd.AdCallback() {
            @Override
            public void onImpression(IAd ad) {
                Map<String, String> params = new HashMap<>();
                params.put("adSource", "" + ad.getAdFromType().getFrom());
                params.put("adPid", "" + ad.getPid());
                params.put("adDetail", ad.getAdDetail());
                AdEventTracker.track("impression", ad.getAdPolicy().getLocation(), ad.getBid(), params);
            }

            @Override
            public void onClicked(IAd ad) {
                // Set before leaving so the ad timer's delayed navigation does not open
                // MainTabActivity a second time.
                adClicked = true;
                startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
                finish();

                Map<String, String> params = new HashMap<>();
                params.put("adSource", "" + ad.getAdFromType().getFrom());
                params.put("adPid", "" + ad.getPid());
                params.put("adDetail", ad.getAdDetail());
                AdEventTracker.track("click", ad.getAdPolicy().getLocation(), ad.getBid(), params);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel stops only the timers themselves. Runnables already posted from onFinish are not
        // removed here.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * Default splash timer. On finish it waits one more second before leaving, so the total is 2000 +
     * 1000 = 3000 ms.
     */
    static final class DefaultSkipTimer extends SkipTimer {
        final WelcomeActivity outer;

        DefaultSkipTimer(WelcomeActivity activity, long durationMillis) {
            super(durationMillis);
            this.outer = activity;
        }

        @Override
        public final void onTick(long millisLeft) {
        }

        @Override
        public final void onFinish() {
            (new Handler()).postDelayed(new LeaveUnlessAdLoaded(this), 1000L);
        }
    }

    static final class LeaveUnlessAdLoaded implements Runnable {
        private DefaultSkipTimer outer;

        LeaveUnlessAdLoaded(DefaultSkipTimer timer) {
            this.outer = timer;
        }

        @Override
        public final void run() {
            // Once an ad has loaded, the ad timer handles navigation instead.
            if(!this.outer.outer.adLoaded) {
                this.outer.outer.startActivity(new Intent(this.outer.outer, MainTabActivity.class));
                this.outer.outer.finish();
            }

        }
    }

    static final class AdTouchTracker implements View.OnTouchListener {
        private WelcomeActivity activity;
        private IAd ad;

        AdTouchTracker(WelcomeActivity activity, IAd ad) {
            this.activity = activity;
            this.ad = ad;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            // Only the first touch of each gesture is reported.
            case MotionEvent.ACTION_DOWN:
                float mX = event.getRawX();
                float mY = event.getRawY();

                int screenWidth;
                int screenHeight;
                DisplayMetrics dm1;
                // Width and height both come from the default display's metrics, in pixels.
                dm1 = new DisplayMetrics();
                this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
                screenWidth = dm1.widthPixels;
                dm1 = new DisplayMetrics();
                this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
                screenHeight = dm1.heightPixels;

                Map<String, String> params = new HashMap<>();
                // Raw screen coordinates become percentages; for example x = 540 on a 1080 px wide
                // screen gives 50.0.
                params.put("percenWidth", String.valueOf((mX / (float) screenWidth) * 100.0F));
                params.put("percenHeight", String.valueOf((mY / (float) screenHeight) * 100.0F));
                AdEventTracker.track("click", this.ad.getAdPolicy().getLocation(), this.ad.getBid(), params);
            }

            // Returning false leaves the touch to the view's normal handling, so clicks still fire.
            return false;
        }
    }

    /**
     * Callbacks for the splash ad loader. They decide whether the ad is shown and build the ad timer.
     */
    static final class AdLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        final WelcomeActivity outer;

        AdLoaderCallbacks(WelcomeActivity activity) {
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
                        activity.splashAdContainer.setOnTouchListener(new AdTouchTracker(activity, dto));
                        final String imageUrl = dto.getImageUrl();
                        activity.findViewById(R.id.ll_ad_frame_bg).setVisibility(View.VISIBLE);
                        activity.baiduAdImage.setVisibility(View.VISIBLE);
                        AppInviteContent.Builder.loadImageWithPlaceholder(activity, imageUrl, activity.baiduAdImage);
                    }
                }
            }

            // adTimer is built on every load result but started only when the ad is shown. With no ad,
            // skipTimer handles navigation.
            this.outer.adTimer = new AdCountdownTimer(this, this.outer.splashDurationSec * 1000L);
            if(this.outer.adReady) {
                this.outer.adTimer.start();
            }

        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Ad countdown. It shows the remaining seconds, then the skip label, and leaves 2 s later unless
     * the ad was clicked.
     */
    static final class AdCountdownTimer extends SkipTimer {
        final AdLoaderCallbacks parent;

        AdCountdownTimer(AdLoaderCallbacks callbacks, long durationMillis) {
            super(durationMillis);
            this.parent = callbacks;
        }

        @Override
        public final void onTick(long millisLeft) {
            if(this.parent.outer.splashAdContainer != null && this.parent.outer.splashAdContainer.isShown()) {
                // Integer division truncates, so 2999 ms shows "2s". The text stays disabled while
                // counting.
                this.parent.outer.countDownText.setText(millisLeft / 1000L + "s");
                this.parent.outer.countDownText.setEnabled(false);
            }

        }

        @Override
        public final void onFinish() {
            if(this.parent.outer.splashAdContainer != null && this.parent.outer.splashAdContainer.isShown()) {
                // onClick navigates only when the text contains this skip string.
                this.parent.outer.countDownText.setText(this.parent.outer.getString(R.string.skip_page));
                this.parent.outer.countDownText.setEnabled(true);
            }

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // A click has already started MainTabActivity and finished this activity, so this
                    // prevents a second launch.
                    if(!AdCountdownTimer.this.parent.outer.adClicked && !AdCountdownTimer.this.parent.outer.isFinishing()) {
                        AdCountdownTimer.this.parent.outer.startActivity(new Intent(AdCountdownTimer.this.parent.outer, MainTabActivity.class));
                        AdCountdownTimer.this.parent.outer.finish();
                    }

                }
            }, 2000L);
        }
    }
}
