/*
 * Static entry point to the ad code. init starts the ad SDKs and the configuration, loadAds picks
 * a provider by AdFromType and asks it for ads, and loadPolicyAds loads ads through the policy
 * stored for an ad slot. It also maps providers to corner-badge drawables and builds Facebook
 * banner views whose request and display events are logged through AdConfigManager. A lazily
 * created singleton and a static list of weak references sit beside these static methods.
 */
package com.ixtatec.assistant.ad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixtatec.assistant.BaiduAdProvider;
import com.ixtatec.assistant.FacebookAdHelper;
import com.ixtatec.assistant.FacebookAdProvider;
import com.ixtatec.assistant.GdtAdProvider;
import com.ixtatec.assistant.ad.common.AdSdkInitializer;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.common.PolicyAdLoader;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.ad.config.PolicyTTLModel;
import com.ixtatec.assistant.ad.self.SelfAdHelper;
import com.ixtatec.assistant.ad.self.SelfAdProvider;
import com.ixtatec.assistant.terrariabox.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    private static AdManager instance;
    private static List<WeakReference<AccessToken.a>> refs = new ArrayList<WeakReference<AccessToken.a>>();

    /**
     * Walks the list from the end so that removing by index never shifts an entry that has not
     * been checked yet. It drops null entries and references whose target has been collected.
     */
    public static void removeClearedRefs() {
        for (int i = refs.size() - 1; i >= 0; i--) {
            WeakReference<AccessToken.a> ref = refs.get(i);
            if (null != ref) {
                if (ref.get() == null)
                    refs.remove(i);
            } else {
                refs.remove(i);
            }
        }
    }


    /**
     * 枚举类型的广告提供者，便于设置与使用
     */
    public enum AdFromType {
        /**
         * These numbers are what the event code sends as "adSource" via String.valueOf(getFrom());
         * for example, Facebook is sent as "4".
         */
        BaiDu(1), GDT(2), SELF(3), Facebook(4);

        private int from;

        AdFromType(int from) {
            this.from = from;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }
    }


    public enum AdEventType {
        DOWNLOAD, JUMPTOWEB
    }


    /**
     * SDK setup runs before the ad configuration is initialised.
     */
    public static void init(Application application) {
        AdSdkInitializer.init(application);
        //初始化广告配置
        AdConfigManager.init(application);
    }


    /**
     * Creates the instance lazily and re-checks under the class lock, so threads that pass the
     * first null check together do not each build an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each provider gets the same slot id, count and timeout, and the result is whatever that
     * provider returns. A null adFrom throws NullPointerException at the switch, because switching
     * on an enum reads its ordinal.
     */
    public static List<IAd> loadAds(AdFromType adFrom,
                                    String adPid,
                                    int adNum,
                                    long requestTimeout) {
        List<IAd> adList = null;
        switch (adFrom) {
            case BaiDu: {
                adList = new BaiduAdProvider().getAdLoader().loadAds(adPid, adNum, requestTimeout);
                break;
            }
            case GDT:
                adList = new GdtAdProvider().getAdLoader().loadAds(adPid, adNum, requestTimeout);
                break;
            case SELF:
                new SelfAdHelper();
                adList = SelfAdProvider.getInstance().loadAds(adPid, adNum, requestTimeout);
                break;
            case Facebook:
                new FacebookAdHelper();
                adList = FacebookAdProvider.getInstance().loadAds(adPid, adNum, requestTimeout);
                break;
        }
        return adList;
    }


    /**
     * Returns null when AdConfigManager has no policy for the slot; otherwise the ads come from a
     * PolicyAdLoader built on that policy.
     */
    public static List<IAd> loadPolicyAds(String pid) {
        PolicyModel model = AdConfigManager.getPolicyModel(pid);
        if (model == null) {
            return null;
        }

        return new PolicyAdLoader(model).load();
    }

    /**
     * Puts the stored policy in force again, when one is stored and still within its TTL.
     */
    public static void loadPolicies() {
        PolicyTTLModel cached = AdConfigManager.loadCachedPolicy(AdConfigManager.appContext);
        if (cached != null) {
            AdConfigManager.saveCachedPolicy(cached);
        }
    }

    /**
     * 获取广告信息（策略）
     *
     * @param pid 广告位
     * @return PolicyModel
     */
    public static PolicyModel getPolicyModel(String pid) {
        return AdConfigManager.getPolicyModel(pid);
    }

    /**
     * Returns 0 for SELF, Facebook and any other value, which Android treats as no resource, so
     * callers must check before using the result.
     */
    public static int getCornerIcon(AdFromType adFromType) {
        switch (adFromType) {
            case BaiDu:
                return R.drawable.ad_baidu_icon_right_corner;
            case GDT:
                return R.drawable.common_ad_gdt_right_corner;
            default:
                return 0;
        }
    }
    /**
     * Same shape as getCornerIcon: Baidu gets its banner variant, GDT uses the same drawable in
     * both methods, and every other value gets 0.
     */
    public static int getCornerDrawable(AdFromType adFromType) {
        switch (adFromType) {
            case BaiDu:
                return R.drawable.ad_baidu_banner_right_corner;
            case GDT:
                return R.drawable.common_ad_gdt_right_corner;
            default:
                return 0;
        }
    }
    /**
     * A null or empty pid returns before any view is created or added.
     */
    public static void showBannerAd(Context context, ViewGroup adContainerView, final String pid) {
        if (TextUtils.isEmpty(pid)) {
            return;
        }

        // The banner is added to the container before loadAd, so the view is in place while the
        // request runs.
        AdView adView = new AdView(context, pid, AdSize.BANNER_320_50);
        adContainerView.addView(adView);
        // Each of the three overridden callbacks logs through AdConfigManager.logEvent with empty
        // second and third arguments and the Facebook source code "4" in its bundle.
        adView.setAdListener(new com.facebook.ads.b() {
            @Override
            public void a(com.facebook.ads.a aDError) {
                // Falls back to "onAdError" when no error object arrives; otherwise it joins the
                // values returned by b() and a() into one message.
                String errorMsg = "onAdError";
                if (aDError != null) {
                    errorMsg = "errorMsg:" + aDError.b() + " errorCode:" + aDError.a();
                }
                // 广告加载失败
                Map<String, String> bundle = new HashMap<String, String>();
                bundle.put("adSource", String.valueOf(AdFromType.Facebook.getFrom()));
                bundle.put("adPid", pid);
                bundle.put("ad_request_error_msg", errorMsg);
                AdConfigManager.logEvent("adRequestFail", "", "", bundle);
            }

            @Override
            public void b() {

                // b() records a request success and an impression together. The success bundle
                // reuses the error-message key to carry a fixed label.
                Map<String, String> bundle = new HashMap<String, String>();
                bundle.put("adSource", String.valueOf(AdFromType.Facebook.getFrom()));
                bundle.put("adPid", pid);
                bundle.put("ad_request_error_msg", "facebook banner ad");
                AdConfigManager.logEvent("adRequestSuccess", "", "", bundle);

                Map<String, String> impressionBundle = new HashMap<String, String>();
                impressionBundle.put("adSource", String.valueOf(AdFromType.Facebook.getFrom()));
                impressionBundle.put("adPid", pid);
                AdConfigManager.logEvent("impression", "", "", impressionBundle);
            }

            @Override
            public void c() {

                // c() logs a click with the same source and pid keys.
                Map<String, String> bundle = new HashMap<String, String>();
                bundle.put("adSource", String.valueOf(AdFromType.Facebook.getFrom()));
                bundle.put("adPid", pid);
                AdConfigManager.logEvent("click", "", "", bundle);
            }
        });
        adView.loadAd();
    }
}
