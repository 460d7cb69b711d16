/*
 * Describes one ad slot's policy: whether it is switched on, when it may start showing, limits,
 * timing, layout flags and a weighted list of ad sources. It carries all of this across Android
 * Parcels. isAdEnabled combines the enable flag with the app's first-launch time and launch count
 * read from PrefsUtil, while the other getters return stored values unchanged. writeToParcel and
 * the Parcel constructor move the fields in one fixed order that both must keep, and AdsBean does
 * the same for each source. onAdLoaded reports a load through AdConfigManager, and copy gives a
 * shallow clone.
 */
package com.ixtatec.assistant.ad.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.utilities.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("NullableProblems")
public class PolicyModel implements Parcelable, Cloneable {
    private boolean clickRefresh;
    private int clickArea;
    private int crossClickArea;

    private int adPullTimeout;
    private int dailyLimit;
    private String pid;
    private int adPlacementStep;
    private int intervalCnt;

    private int returnAppTime;
    /**
     * Number of minutes after the first launch from which isAdEnabled allows ads. isAdEnabled
     * turns it into milliseconds by multiplying by 60000.
     */
    private int enableAfterFirstStratupTime;
    /**
     * Launch count at which isAdEnabled allows ads, even if the time threshold has not been
     * reached yet.
     */
    private int enableAfterStratupCnt;
    private int minWaitTime;
    private int intervalTime;
    /**
     * Starts as false, so a policy made with the no-argument constructor reports itself as
     * disabled.
     */
    private boolean enable = false;
    private int adPlacementPos;
    private int autoCloseDelay;
    private boolean showAdWords;
    private boolean dlConfirm;
    private int showAdSignsPos;
    private int showAdWordsPos;
    /**
     * Ad sources for this slot. It is null after unpacking if a null list was written, and a
     * copy() shares this same list.
     */
    private List<AdsBean> ads;
    private boolean ctaButtonShow;
    private boolean showAdSigns;
    private String ctaButtonTitle;
    private int limitAdCount;
    private int  cachePreftchTimeout;
    private int cachePreftchCnt;
    private boolean preferUseCache;

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    /**
     * Returns false whenever enable is false; otherwise returns true once either threshold is met.
     * PrefsUtil is read on every call, so the result can change with time while this object stays
     * the same. Example: with thresholds of 30 minutes and 3 launches, a first launch 20 minutes
     * ago with 3 launches passes by count. With only 2 launches it fails, since 1,200,000 ms is
     * below 1,800,000 ms. The 60L makes the product a long, so a large minute value cannot
     * overflow int.
     */
    public boolean isAdEnabled() {
        boolean enable = this.enable;
        if (!enable)
            return false;
        //时间条件
        long startTime = System.currentTimeMillis() - PrefsUtil.getFirstLaunchTime();
        //开机次数条件
        int startCnt = PrefsUtil.getLaunchCount();
        //判断启动时间or启动次数
        boolean enableTimeOrStartUp = (startTime >= enableAfterFirstStratupTime * 60L * 1000) || startCnt >= enableAfterStratupCnt;
        return enableTimeOrStartUp;
    }

    /**
     * Same as isAdEnabled.
     */
    public boolean isEnabled() {
        return isAdEnabled();
    }

    /**
     * The slot's pid, which events report as their location.
     */
    public String getLocation() {
        return pid;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * super.clone() copies fields one by one, so the ads list and its AdsBean entries are shared
     * with the original. Because the class implements Cloneable the call succeeds, and the catch
     * only handles the checked exception.
     */
    public PolicyModel copy() throws CloneNotSupportedException {
        PolicyModel objectClone = null;
        try {
            objectClone = (PolicyModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return objectClone;
    }

    public boolean isShowAdWords() {
        return showAdWords;
    }

    public int getAdPlacementPos() {
        return adPlacementPos;
    }

    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    public void setAdPlacementPos(int adPlacementPos) {
        this.adPlacementPos = adPlacementPos;
    }

    public int getShowAdSignsPos() {
        return showAdSignsPos;
    }

    public boolean isCtaButtonShow() {
        return ctaButtonShow;
    }

    public String getCtaButtonTitle() {
        return ctaButtonTitle;
    }

    public int getEnableAfterFirstStratupTime() {
        return enableAfterFirstStratupTime;
    }

    public int getLinkAdOpenType() {
        return linkAdOpenType;
    }

    public boolean isShowAdSigns() {
        return showAdSigns;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getAdPullTimeout() {
        return adPullTimeout;
    }

    public int getCrossClickArea() {
        return crossClickArea;
    }

    public int getClickArea() {
        return clickArea;
    }

    public void setCtaButtonTitle(String ctaButtonTitle) {
        this.ctaButtonTitle = ctaButtonTitle;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public String getPid() {
        return pid;
    }

    public int getMinWaitTime() {
        return minWaitTime;
    }

    public int getIntervalCnt() {
        return intervalCnt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each boolean travels as one
     * byte, and nonzero means true. A field added, removed or moved on one side only would shift
     * every later read, so both methods must change together.
     */
    protected PolicyModel(Parcel in) {
        enableAfterFirstStratupTime = in.readInt();
        enable = in.readByte() != 0;
        linkAdOpenType = in.readInt();
        dlConfirm = in.readByte() != 0;
        pid = in.readString();
        showCloseButton = in.readByte() != 0;
        autoCloseDelay = in.readInt();
        showAdSigns = in.readByte() != 0;
        clickArea = in.readInt();
        clickRefresh = in.readByte() != 0;
        showAdWords = in.readByte() != 0;
        adPullTimeout = in.readInt();
        showAdSignsPos = in.readInt();
        ctaButtonShow = in.readByte() != 0;
        enableAfterStratupCnt = in.readInt();
        ctaButtonTitle = in.readString();
        showAdWordsPos = in.readInt();
        crossClickArea = in.readInt();
        intervalTime = in.readInt();
        intervalCnt = in.readInt();
        adPlacementPos = in.readInt();
        minWaitTime = in.readInt();
        adPlacementStep = in.readInt();
        returnAppTime = in.readInt();
        dailyLimit = in.readInt();
        limitAdCount = in.readInt();
        ads = in.createTypedArrayList(AdsBean.CREATOR);
        cachePreftchTimeout = in.readInt();
        cachePreftchCnt = in.readInt();
        preferUseCache = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor expects. ads goes through writeTypedList so that
     * createTypedArrayList with AdsBean.CREATOR can rebuild it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enableAfterFirstStratupTime);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(linkAdOpenType);
        dest.writeByte((byte) (dlConfirm ? 1 : 0));
        dest.writeString(pid);
        dest.writeByte((byte) (showCloseButton ? 1 : 0));
        dest.writeInt(autoCloseDelay);
        dest.writeByte((byte) (showAdSigns ? 1 : 0));
        dest.writeInt(clickArea);
        dest.writeByte((byte) (clickRefresh ? 1 : 0));
        dest.writeByte((byte) (showAdWords ? 1 : 0));
        dest.writeInt(adPullTimeout);
        dest.writeInt(showAdSignsPos);
        dest.writeByte((byte) (ctaButtonShow ? 1 : 0));
        dest.writeInt(enableAfterStratupCnt);
        dest.writeString(ctaButtonTitle);
        dest.writeInt(showAdWordsPos);
        dest.writeInt(crossClickArea);
        dest.writeInt(intervalTime);
        dest.writeInt(intervalCnt);
        dest.writeInt(adPlacementPos);
        dest.writeInt(minWaitTime);
        dest.writeInt(adPlacementStep);
        dest.writeInt(returnAppTime);
        dest.writeInt(dailyLimit);
        dest.writeInt(limitAdCount);
        dest.writeTypedList(ads);
        dest.writeInt(cachePreftchTimeout);
        dest.writeInt(cachePreftchCnt);
        dest.writeByte((byte) (preferUseCache ? 1 : 0));
    }

    public int getAdPlacementStep() {
        return adPlacementStep;
    }

    public int getReturnAppTime() {
        return returnAppTime;
    }

    /**
     * One ad source for the slot: its pid, source code, probability weight and style settings.
     */
    @SuppressWarnings("NullableProblems")
    public static class AdsBean implements Parcelable {
        private String aid;

        private String adApi;




        private String adPid;
        private String style;

        private int probability;
        private int styleTopSpacing;
        private int styleLeftSpacing;

        public int getAdSource() {
            return adSource;
        }

        public String getAdPid() {
            return adPid;
        }

        /**
         * Same as getAdSource.
         */
        public int getAdFrom() {
            return adSource;
        }

        /**
         * Same as getAdPid.
         */
        public String getAdId() {
            return adPid;
        }

        private int adSource;
        private boolean useStyle;

        public static final Creator<AdsBean> CREATOR = new Creator<AdsBean>() {
            @Override
            public AdsBean createFromParcel(Parcel in) {
                return new AdsBean(in);
            }

            @Override
            public AdsBean[] newArray(int size) {
                return new AdsBean[size];
            }
        };

        public int getProbability() {
            return probability;
        }

        public AdsBean() {
        }

        /**
         * Reads adPid, style, probability, adSource, the two spacings, useStyle, aid and adApi in
         * that order. This order differs from the declaration order, must match writeToParcel
         * below, and leaves aid and adApi last.
         */
        protected AdsBean(Parcel in) {
            adPid = in.readString();
            style = in.readString();
            probability = in.readInt();
            adSource = in.readInt();
            styleTopSpacing = in.readInt();
            styleLeftSpacing = in.readInt();
            useStyle = in.readByte() != 0;
            aid = in.readString();
            adApi = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(adPid);
            dest.writeString(style);
            dest.writeInt(probability);
            dest.writeInt(adSource);
            dest.writeInt(styleTopSpacing);
            dest.writeInt(styleLeftSpacing);
            dest.writeByte((byte) (useStyle ? 1 : 0));
            dest.writeString(aid);
            dest.writeString(adApi);
        }
    }


    /**
     * Declared here, but each has its own place in the Parcel order: showCloseButton goes right
     * after pid, and linkAdOpenType right after enable.
     */
    private boolean showCloseButton;
    private int linkAdOpenType;

    public boolean isClickRefresh() {
        return clickRefresh;
    }


    public PolicyModel() {
    }

    /**
     * Builds a string for logging. ads prints through List.toString, and AdsBean defines no
     * toString, so each entry appears in Object's default form.
     */
    @Override
    public String toString() {
        return "PolicyModel{" +
                "enableAfterFirstStratupTime=" + enableAfterFirstStratupTime +
                ", enable=" + enable +
                ", linkAdOpenType=" + linkAdOpenType +
                ", dlConfirm=" + dlConfirm +
                ", pid='" + pid + '\'' +
                ", showCloseButton=" + showCloseButton +
                ", autoCloseDelay=" + autoCloseDelay +
                ", showAdSigns=" + showAdSigns +
                ", clickArea=" + clickArea +
                ", clickRefresh=" + clickRefresh +
                ", showAdWords=" + showAdWords +
                ", adPullTimeout=" + adPullTimeout +
                ", showAdSignsPos=" + showAdSignsPos +
                ", ctaButtonShow=" + ctaButtonShow +
                ", enableAfterStratupCnt=" + enableAfterStratupCnt +
                ", ctaButtonTitle='" + ctaButtonTitle + '\'' +
                ", showAdWordsPos=" + showAdWordsPos +
                ", crossClickArea=" + crossClickArea +
                ", intervalTime=" + intervalTime +
                ", intervalCnt=" + intervalCnt +
                ", adPlacementPos=" + adPlacementPos +
                ", minWaitTime=" + minWaitTime +
                ", adPlacementStep=" + adPlacementStep +
                ", returnAppTime=" + returnAppTime +
                ", dailyLimit=" + dailyLimit +
                ", ads=" + ads +
                '}';
    }

    public int getLimitAdCount() {
        return limitAdCount;
    }

    /**
     * Reports that an ad of this slot has loaded: an "adRequestSuccess" event with the slot's pid
     * goes to the ad config's listeners.
     */
    public void onAdLoaded() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("adPid", pid);
        AdConfigManager.logEvent("adRequestSuccess", pid, "", params);
    }

    /**
     * Used by Parcel and by PolicyTTLModel's createTypedArrayList to rebuild each policy in its
     * list.
     */
    public static final Creator<PolicyModel> CREATOR = new Creator<PolicyModel>() {
        @Override
        public PolicyModel createFromParcel(Parcel in) {
            return new PolicyModel(in);
        }

        @Override
        public PolicyModel[] newArray(int size) {
            return new PolicyModel[size];
        }
    };

    public int getCachePreftchTimeout() {
        return cachePreftchTimeout;
    }

    public int getCachePreftchCnt() {
        return cachePreftchCnt;
    }

    public boolean isPreferUseCache() {
        return preferUseCache;
    }
}
