package com.ixtatec.assistant.terrariabox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatec.assistant.InsertAdDialog;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ad.AdInsertScreenActivity;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.PolicyTTLModel;
import com.ixtatec.assistant.ad.self.web.AdDetailActivity;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.terrariabox.modResource.detail.ResourceDetailActivity;
import com.ixtatec.assistant.terrariabox.startmotor.service.DownloadGGService;
import com.ixtatec.assistant.utilities.PrefsUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/**
 * The ad slots as the app's screens show them: the splash ad of slot "1" once the server's policy
 * lets it open, the interstitial at the main screen's start, the exit dialog's ad and the resource
 * detail's banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** The app has started (MyApplication) and fetches the policy at the first network change. */
    @Before
    public void fetchPolicy() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        runUntil(() -> AdConfigManager.loadCachedPolicy(app) != null);
    }

    /** No policy stays in force for the next tests. */
    @After
    public void dropPolicy() {
        AdConfigManager.saveCachedPolicy(null);
    }

    /** Runs the main looper, with real time for loaders and the server, until done holds. */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** An earlier start of the app, a day ago. */
    private void startedADayAgo() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 24 * 3600 * 1000L - 60000).commit();
        PrefsUtil.countLaunch();
    }

    @Test
    public void splashShowsTheServersAdWithItsCountdownAndItsClickOpensTheDetail() throws Exception {
        startedADayAgo();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View container = splash.findViewById(R.id.rl_splash_ad_container);
        runUntil(() -> container.getVisibility() == View.VISIBLE);

        assertEquals("勇者冒险", ((TextView) splash.findViewById(R.id.tv_game_text1)).getText().toString());
        TextView countDown = (TextView) splash.findViewById(R.id.count_down_text);
        int seconds = Integer.parseInt(countDown.getText().toString().replace("s", ""));
        assertTrue(seconds >= 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals((seconds - 1) + "s", countDown.getText().toString());

        splash.findViewById(R.id.img_ad_pic_bg).performClick();
        // The last started comes first: the main screen after the ad's detail.
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("EXTRA_PAGE_URL").endsWith("/ad/s1.html"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeavesForMainWithoutAnAdOnTheFirstStart() throws Exception {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runUntil(splash::isFinishing);

        assertEquals(View.GONE, splash.findViewById(R.id.rl_splash_ad_container).getVisibility());
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShowsTheSplashsAdFullScreenOnceADayAndTheExitConfirmClosesBoth() throws Exception {
        startedADayAgo();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        runUntil(() -> splash.findViewById(R.id.rl_splash_ad_container).getVisibility() == View.VISIBLE);
        runUntil(splash::isFinishing);
        assertEquals(splash.getString(R.string.skip_page), ((TextView) splash.findViewById(R.id.count_down_text)).getText().toString());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdInsertScreenActivity.class.getName(), shown.getComponent().getClassName());
        AdInsertScreenActivity interstitial = Robolectric.buildActivity(AdInsertScreenActivity.class, shown).setup().get();
        assertEquals("勇者冒险", ((TextView) interstitial.findViewById(R.id.tv_game_text1)).getText().toString());

        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof InsertAdDialog && exit.isShowing());
        exit.findViewById(R.id.tv_exit_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        assertTrue(interstitial.isFinishing());

        // Once a day: the main screen's next start the same day shows none.
        Robolectric.buildActivity(MainTabActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skipTappedAfterTheCountdownOpensTheMainScreenOnce() throws Exception {
        startedADayAgo();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView countDown = (TextView) splash.findViewById(R.id.count_down_text);
        runUntil(() -> splash.getString(R.string.skip_page).equals(countDown.getText().toString()));

        countDown.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The tracker's logged events of the given name for slot 14. */
    private static long trackedForSlot14(String event) {
        return ShadowLog.getLogsForTag("TrackerClientExt").stream()
                .filter(item -> item.msg.contains(" " + event + " ") && item.msg.contains("\"pid\":\"14\"")).count();
    }

    @Test
    public void exitDialogShowsTheExitSlotsAdAndItsClickDownloadsTheAdsApp() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        View ad = exit.findViewById(R.id.ll_insert_ad);
        runUntil(() -> ad.getVisibility() == View.VISIBLE);
        assertEquals("方块农场", ((TextView) exit.findViewById(R.id.tv_insert_ad_title)).getText().toString());
        assertEquals(1, trackedForSlot14("impression"));
        assertEquals(0, trackedForSlot14("click"));

        ad.performClick();
        assertEquals(1, trackedForSlot14("click"));
        Intent download = shadowOf(app).getNextStartedService();
        while (!DownloadGGService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertTrue(download.getStringExtra("downloadUrl").endsWith("farm.apk"));
        assertEquals("org.example.farm", download.getStringExtra("packageName"));
        assertEquals("14", download.getStringExtra("pid"));
    }

    @Test
    public void resourceDetailShowsItsBannerSlotOnlyWhenThePolicyHasIt() throws Exception {
        Intent open = new Intent(app, ResourceDetailActivity.class).putExtra("resourceId", 1).putExtra("title", "mod");
        Activity detail = Robolectric.buildActivity(ResourceDetailActivity.class, open).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.ad_banner_container).getVisibility());

        List<String> events = new ArrayList<>();
        AdConfigManager.registerListener(new AdConfigManager.ConfigListener() {
            @Override
            public void onDownloadRequested(String url, String packageName, String bid, String pid, AdNativeItem adItem) {
            }

            @Override
            public void onTrack(String eventName, String location, String bid, Map<String, String> params) {
                events.add(eventName + " " + params.get("adPid"));
            }

            @Override
            public void onAdsLoaded(List<IAd> ads) {
            }
        });
        AdConfigManager.saveCachedPolicy(JsonUtils.fromJson("{\"policyTTL\": 3600, \"policy\": [{\"pid\": \"10\", \"enable\": true,"
                + " \"ads\": [{\"adPid\": \"fb-banner\", \"adSource\": 4, \"probability\": 100}]}]}", PolicyTTLModel.class));
        detail = Robolectric.buildActivity(ResourceDetailActivity.class, open).setup().get();
        ViewGroup banner = (ViewGroup) detail.findViewById(R.id.ad_banner_container);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(events.contains("adRequestFail fb-banner"));
    }
}
