package com.ixtatec.assistant.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * App state kept in the default shared preferences of the running application: launch and daily
 * times, upgrade prompts, server config texts and one-time tips.
 */
public class PrefsUtil {
    private static final String DAILY_TIMESTAMP = "daily_timestamp";
    private static final String FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String INTERSTITIAL_DISABLED = "interstitial_disabled";
    private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String MAIN_DESTROYED = "main_destroyed";
    private static final String UPGRADE_IGNORED = "upgrade_ignored";
    private static final String UPGRADE_PROMPT_TIME = "upgrade_prompt_time";
    private static final String CONTACT_EMAIL = "contact_email";
    private static final String OPTION_TITLE = "option_title";
    private static final String OPTION_DESC = "option_desc";
    private static final String PLUGIN_VERSION = "plugin_version";
    private static final String OPENED_FROM_FB = "opened_from_fb";
    private static final String NORMAL_TIP_SHOWN = "normal_tip_shown";
    private static final String SPECIAL_TIP_SHOWN = "special_tip_shown";
    private static final String VIDEO_GUIDE_SHOWN = "video_guide_shown";

    private static SharedPreferences prefs() {
        return prefs(BoxApplication.getInstance());
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Start of the current day period, 0 before the first save.
     */
    public static long getDailyTimestamp() {
        return prefs().getLong(DAILY_TIMESTAMP, 0);
    }

    /**
     * Starts a new day period now.
     */
    public static void saveDailyTimestamp() {
        prefs().edit().putLong(DAILY_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    /**
     * Clears what is counted per day: the last interstitial time.
     */
    public static void resetDailyData() {
        prefs().edit().remove(LAST_INTERSTITIAL_TIME).apply();
    }

    /**
     * Time of the first launch, 0 before markFirstLaunch.
     */
    public static long getFirstLaunchTime() {
        return prefs().getLong(FIRST_LAUNCH_TIME, 0);
    }

    public static void markFirstLaunch() {
        prefs().edit().putLong(FIRST_LAUNCH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Same as getFirstLaunchTime: the time the app was first started.
     */
    public static long getStartTime() {
        return getFirstLaunchTime();
    }

    public static int getLaunchCount() {
        return prefs().getInt(LAUNCH_COUNT, 0);
    }

    /**
     * Adds this start of the app to the launch count.
     */
    public static void countLaunch() {
        prefs().edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public static boolean isInterstitialDisabled() {
        return prefs().getBoolean(INTERSTITIAL_DISABLED, false);
    }

    /**
     * Time the last interstitial was shown, 0 when none was shown this day.
     */
    public static long getLastInterstitialTime() {
        return prefs().getLong(LAST_INTERSTITIAL_TIME, 0);
    }

    /**
     * Records that an interstitial is shown now.
     */
    public static void markInterstitialShown() {
        prefs().edit().putLong(LAST_INTERSTITIAL_TIME, System.currentTimeMillis()).apply();
    }

    public static void setMainDestroyed(boolean destroyed) {
        prefs().edit().putBoolean(MAIN_DESTROYED, destroyed).apply();
    }

    /**
     * False once the user chose to ignore updates.
     */
    public static boolean isUpgradeCheckEnabled() {
        return !prefs().getBoolean(UPGRADE_IGNORED, false);
    }

    /**
     * Records that an upgrade was offered now.
     */
    public static void markUpgradePrompted() {
        prefs().edit().putLong(UPGRADE_PROMPT_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Stops the upgrade checks at start.
     */
    public static void ignoreUpdate() {
        prefs().edit().putBoolean(UPGRADE_IGNORED, true).apply();
    }

    public static void setContactEmail(String email) {
        prefs().edit().putString(CONTACT_EMAIL, email).apply();
    }

    /**
     * The contact address from the server config, "" before it arrives.
     */
    public static String getContactEmail() {
        return prefs().getString(CONTACT_EMAIL, "");
    }

    public static void setOptionTitle(String title) {
        prefs().edit().putString(OPTION_TITLE, title).apply();
    }

    public static void setOptionDesc(String desc) {
        prefs().edit().putString(OPTION_DESC, desc).apply();
    }

    /**
     * The version of the video plugin last offered by the server.
     */
    public static void savePluginVersion(int version) {
        prefs().edit().putInt(PLUGIN_VERSION, version).apply();
    }

    /**
     * Turns the debug log on or off for this process.
     */
    public static void setLogEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * True until markOpenedFromFb: the launch from a Facebook link is reported once.
     */
    public static boolean isOpenedFromFb() {
        return !prefs().getBoolean(OPENED_FROM_FB, false);
    }

    public static void markOpenedFromFb() {
        prefs().edit().putBoolean(OPENED_FROM_FB, true).apply();
    }

    public static boolean isNormalTipShown() {
        return prefs().getBoolean(NORMAL_TIP_SHOWN, false);
    }

    public static void setNormalTipShown() {
        prefs().edit().putBoolean(NORMAL_TIP_SHOWN, true).apply();
    }

    public static boolean isSpecialTipShown() {
        return prefs().getBoolean(SPECIAL_TIP_SHOWN, false);
    }

    public static void setSpecialTipShown() {
        prefs().edit().putBoolean(SPECIAL_TIP_SHOWN, true).apply();
    }

    public static boolean isVideoGuideShown(Context context) {
        return prefs(context).getBoolean(VIDEO_GUIDE_SHOWN, false);
    }

    public static void setVideoGuideShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(VIDEO_GUIDE_SHOWN, shown).apply();
    }
}
