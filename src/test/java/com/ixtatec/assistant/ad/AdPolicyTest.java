package com.ixtatec.assistant.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.InsertAdDialog;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.AdPolicyModel;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.ad.config.PolicyTTLModel;
import com.ixtatec.assistant.ad.self.web.AdDetailActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ApiClient;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.ixtatec.assistant.utilities.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * Ad slots follow the server's policy: a slot opens after its start-count or first-start rule,
 * its self ads load from the server and open their landing page, and slots served only by the ad
 * networks (which fill nothing here) show no ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class AdPolicyTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private final List<IAd> loaded = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
        AdConfigManager.registerListener(new AdConfigManager.ConfigListener() {
            @Override
            public void onDownloadRequested(String url, String packageName, String bid, String pid, AdNativeItem adItem) {
            }

            @Override
            public void onTrack(String eventName, String location, String bid, Map<String, String> params) {
            }

            @Override
            public void onAdsLoaded(List<IAd> ads) {
                loaded.addAll(ads);
            }
        });
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    /** Fetches the policy as the app does at a connectivity change, and stores it. */
    private void fetchAndStorePolicy() throws Exception {
        AdPolicyModel model = JsonUtils.fromJson(ApiClient.post("/api/v1/ad/get_policy", "{}"), AdPolicyModel.class);
        PolicyTTLModel policy = model.getData().getAdPolicy();
        policy.setLastTimes(System.currentTimeMillis());
        AdConfigManager.saveCachedPolicy(policy, app);
        AdManager.loadPolicies();
    }

    /** A start of the app: the ad config counts it and the first start is dated. */
    private void startApp() {
        AdConfigManager.init(app);
        if (PrefsUtil.getFirstLaunchTime() == 0L) {
            PrefsUtil.markFirstLaunch();
        }
    }

    @Test
    public void splashSlotOpensFromTheSecondStart() throws Exception {
        startApp();
        fetchAndStorePolicy();
        assertFalse(AdManager.getPolicyModel("1").isAdEnabled());

        startApp();
        assertTrue(AdManager.getPolicyModel("1").isAdEnabled());
    }

    @Test
    public void splashSlotOpensOnFirstStartOnceADayHasPassed() throws Exception {
        startApp();
        fetchAndStorePolicy();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("first_launch_time", System.currentTimeMillis() - 24 * 3600 * 1000L - 60000).commit();

        assertTrue(AdManager.getPolicyModel("1").isAdEnabled());
    }

    @Test
    public void storedPolicyIsDroppedAfterItsTtl() throws Exception {
        AdPolicyModel model = JsonUtils.fromJson(ApiClient.post("/api/v1/ad/get_policy", "{}"), AdPolicyModel.class);
        PolicyTTLModel policy = model.getData().getAdPolicy();
        policy.setLastTimes(System.currentTimeMillis() - (policy.getPolicyTTL() + 1) * 1000L);
        AdConfigManager.saveCachedPolicy(policy, app);

        assertNull(AdConfigManager.loadCachedPolicy(app));
    }

    @Test
    public void selfAdFromTheServerOpensItsLandingPage() throws Exception {
        startApp();
        startApp();
        fetchAndStorePolicy();

        List<IAd> ads = new AdLoader(app, "1").loadInBackground();
        assertEquals(1, ads.size());
        IAd ad = ads.get(0);
        assertEquals(AdManager.AdFromType.SELF, ad.getAdFromType());
        assertEquals("勇者冒险", ad.getTitle());
        assertEquals(ads, loaded);

        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(splash);
        ad.onClick(view, "WelcomeActivity", "", null);
        view.performClick();

        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), opened.getComponent().getClassName());
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, opened).setup().get();
        WebView page = (WebView) detail.findViewById(R.id.wv_article);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/ad/s1.html"));
    }

    @Test
    public void selfAdKeepsItsPolicyThroughAParcel() throws Exception {
        startApp();
        fetchAndStorePolicy();
        AdNativeItem ad = (AdNativeItem) new AdLoader(app, "1").loadInBackground().get(0);

        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdNativeItem back = AdNativeItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(ad.getLinkUrl(), back.getLinkUrl());
        assertEquals("1", back.getAdPolicy().getPid());
        assertEquals(AdManager.AdFromType.SELF, back.getAdFromType());
    }

    @Test
    public void slotServedOnlyByNetworksShowsNoAd() {
        PolicyTTLModel policy = JsonUtils.fromJson("{\"policyTTL\": 3600, \"policy\": [{\"pid\": \"14\", \"enable\": true,"
                + " \"ads\": [{\"adPid\": \"b\", \"adSource\": 1, \"probability\": 50},"
                + " {\"adPid\": \"g\", \"adSource\": 2, \"probability\": 30},"
                + " {\"adPid\": \"f\", \"adSource\": 4, \"probability\": 20}]}]}", PolicyTTLModel.class);
        AdConfigManager.saveCachedPolicy(policy);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();

        List<IAd> ads = new AdLoader(main, "14").loadInBackground();
        InsertAdDialog dialog = new InsertAdDialog(main);
        dialog.setAds(ads);

        assertTrue(ads.isEmpty());
        assertTrue(loaded.isEmpty());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_insert_ad).getVisibility());
    }

    @Test
    public void aFirstStartDelayOfMonthsKeepsTheSlotClosed() throws Exception {
        startApp();
        PolicyModel policy = JsonUtils.fromJson("{\"pid\":\"9\",\"enable\":true,"
                + "\"enableAfterFirstStratupTime\":50000,\"enableAfterStratupCnt\":100}", PolicyModel.class);

        assertFalse(policy.isAdEnabled());
    }
}
