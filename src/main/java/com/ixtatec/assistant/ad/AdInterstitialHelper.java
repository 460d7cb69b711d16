package com.ixtatec.assistant.ad;

import android.content.Context;
import android.content.Intent;

import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.utilities.PrefsUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last batch of loaded ads and shows one of them full screen (AdInsertScreenActivity).
 */
public class AdInterstitialHelper {
    private static final List<IAd> ads = new CopyOnWriteArrayList<>();
    private static AdInterstitialHelper instance;
    private final Context context;

    private AdInterstitialHelper(Context context) {
        this.context = context;
    }

    /**
     * Drops the ads kept from an earlier batch.
     */
    public static void init(Context context) {
        ads.clear();
    }

    /**
     * Keeps these ads for the next show.
     */
    public static void preload(Context context, List<IAd> loaded) {
        ads.addAll(loaded);
    }

    public static synchronized AdInterstitialHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdInterstitialHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the first kept ad whose slot policy is on, and records the time; does nothing when no
     * kept ad qualifies.
     */
    public void show() {
        for (IAd ad : ads) {
            if (ad.getAdPolicy() != null && ad.getAdPolicy().isAdEnabled()) {
                MyApplication.splashAd = ad;
                PrefsUtil.markInterstitialShown();
                Intent intent = new Intent(context, AdInsertScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
    }
}
