package com.ixtatec.assistant.ad.common;

import android.view.View;

import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.config.PolicyModel;

import java.util.List;

/**
 * One loaded ad of any source (Baidu, GDT, Facebook or the app's own), with what the screens show
 * and the click binding that opens, downloads or hands the click to the ad's network.
 */
public interface IAd {

    /**
     * Told when an ad is bound to its view (the impression) and when the user clicks it.
     */
    interface AdCallback {
        void onImpression(IAd ad);

        void onClicked(IAd ad);
    }

    String getAdDetail();

    AdManager.AdEventType getAdEventType();

    AdManager.AdFromType getAdFromType();

    PolicyModel getAdPolicy();

    String getAid();

    String getBid();

    String getCallToAction();

    String getDesc();

    String getDownloadUrl();

    String getIconUrl();

    String getImageUrl();

    String getLinkUrl();

    String getPackageName();

    String getPid();

    String getPlaceId();

    String getTitle();

    /**
     * Makes adView the ad's click target on the named page; the callback hears the binding and
     * each click.
     */
    void onClick(View adView, String pageName, String packageName, AdCallback callback);

    /**
     * Same, with the views a network ad registers for its own click handling.
     */
    void onClick(View adView, List<View> clickViews, AdCallback callback);

    void setAdPolicy(PolicyModel policy);

    IAd setAid(String aid);

    IAd setPid(String pid);

    void setPlaceId(String placeId);
}
