package com.ixtatec.assistant.terrariabox;

import android.content.Intent;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatec.assistant.SkipTimer;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.event.EventTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    SkipTimer skipTimer = new WelcomeActivity$1(this, splashDurationSec * 1000L);

    private final LoaderManager.LoaderCallbacks<List<IAd>> adLoaderCallbacks = new WelcomeActivity$4(this);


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
}
