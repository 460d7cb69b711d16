/*
 * Static wrapper around one private SharedPreferences file named "boxsp" that holds the app's
 * settings, remote configuration and identity values under fixed string keys. init must run first:
 * until it sets prefs, the reads below return fixed fallbacks and the stores to preferences are
 * dropped without error. Many string values pass through DesUtil.encrypt on write and
 * DesUtil.decrypt on read, while others are stored as plain text, so a getter only works if it
 * reads with the same encoding its setter wrote. Most per-package values append the package name's
 * hashCode to a prefix key, and every write uses apply, which updates memory at once and saves to
 * disk in the background.
 */
package com.ixtatec.assistant;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AppUtils {

    /**
     * Null until init runs; the accessors test it so calls made before then return their fallback
     * instead of throwing.
     */
    private static SharedPreferences prefs;

    public static void init(Application application) {
        // Uses the application context so the preferences are not tied to any single Activity;
        // MODE_PRIVATE keeps the file to this app.
        prefs = application.getApplicationContext().getSharedPreferences("boxsp", Context.MODE_PRIVATE);
    }

    public static Set<String> getShowDetail() {
        // Once prefs exists, a never-written key yields an empty set, but before init the result
        // is null, so callers must handle both.
        return prefs != null ? prefs.getStringSet("showDetail", new HashSet<String>()) : null;
    }

    public static void setAppDialogMessageJson(String json) {
        if (prefs != null) {
            // Encrypted before storing, so it can only be read back through
            // getAppDialogMessageJson, which decrypts.
            prefs.edit().putString("appDialogMessageJson", DesUtil.encrypt(BoxApplication.getInstance(), json)).apply();
        }
    }

    public static void setShowDetail(Set<String> list) {
        // Copies the caller's set into a new HashSet so later changes to the caller's set cannot
        // reach the one handed to the editor; list must be non-null because its iterator is taken
        // before the prefs check.
        Set<String> showDetail = new HashSet<>();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            showDetail.add(iterator.next());
        }
        if (prefs != null) {
            prefs.edit().putStringSet("showDetail", showDetail).apply();
        }
    }

    public static void setScriptUrl(String path) {
        if (prefs != null) {
            prefs.edit().putString("scriptUrl", path).apply();
        }
    }

    public static String getScriptUrl() {
        // Stored and read as plain text, unlike the encrypted entries; null when unset or before
        // init.
        return prefs != null ? prefs.getString("scriptUrl", null) : null;
    }


    public static void setDownloadUrl(String path) {
        if (prefs != null) {
            prefs.edit().putString("downloadUrl", path).apply();
        }
    }

    public static void setAppTopBannerUrl(String url) {
        if (prefs != null) {
            prefs.edit().putString("appTopBannerUrl", url).apply();
        }
    }

    /**
     * 自定义悬浮窗是否开启
     */
    public static void setSystemFloatWindow(boolean systemFloatWindow) {
        if (prefs != null) {
            prefs.edit().putBoolean("SystemFloatWindow", systemFloatWindow).apply();
        }
    }

    public static boolean isSystemFloatWindow() {
        // False when never set and also before init.
        return prefs != null ? prefs.getBoolean("SystemFloatWindow", false) : false;
    }

    public static void setDownloadPkgName(String packageName) {
        if (prefs != null) {
            prefs.edit().putString("downloadPkgName", packageName).apply();
        }
    }

    public static void setSelectGamePkgName(String packageName) {
        if (prefs != null) {
            prefs.edit().putString("SelectGamePkgName", packageName).apply();
        }
    }


    public static String getSelectGamePkgName() {
        // Falls back to a fixed package name when nothing was selected, but returns null before
        // init, so that fallback only applies once prefs exists.
        return prefs != null ? prefs.getString("SelectGamePkgName", "com.and.games505.TerrariaPaid") : null;
    }

    /*退出游戏的时间*/
    public static void setExitGameTime(long exitGameTime) {
        if (prefs != null) {
            prefs.edit().putLong("exitGameTime", exitGameTime).apply();
        }
    }

    public static long getExitGameTime() {
        // 0 means no exit time was ever recorded, or init has not run.
        return prefs != null ? prefs.getLong("exitGameTime", 0) : 0;
    }

    public static String getAppDialogMessageJson() {
        // When the key was never written, null is what gets passed to DesUtil.decrypt.
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("appDialogMessageJson", null)) : null;
    }

    /**
     * Parses the stored dialog JSON and returns the entry for pageId, falling back to the entry
     * whose pageId is -100, or null if neither exists.
     */
    public static DialogConfigBean.DialogListBean getDialogByPageId(int pageId) {
        try {
            DialogConfigBean dialogConfigBean = JsonUtils.fromJson(getAppDialogMessageJson(), DialogConfigBean.class);
            List<DialogConfigBean.DialogListBean> configs = dialogConfigBean.getConfig();
            DialogConfigBean.DialogListBean dialogListBean = null;
            // The loop has no break, so the last entry with a matching pageId wins; e.g. pageIds
            // [3, -100, 3] asked for 3 return the third entry.
            for (DialogConfigBean.DialogListBean item : configs) {
                if (item.getPageId() == pageId) {
                    dialogListBean = item;
                }
            }
            // Fallback pass: asked for 7 with the same list, no exact match exists, so the -100
            // entry is returned.
            if (dialogListBean == null) {
                for (DialogConfigBean.DialogListBean item : configs) {
                    if (item.getPageId() == -100) {
                        dialogListBean = item;
                    }
                }
            }
            return dialogListBean;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setModDialogConfig(String json) {
        if (prefs != null) {
            // Encrypted the same way as the dialog message JSON and decrypted by
            // getModDialogConfig.
            prefs.edit().putString("modDialogConfig", DesUtil.encrypt(BoxApplication.getInstance(), json)).apply();
        }
    }

    public static String getModDialogConfig() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("modDialogConfig", null)) : null;
    }


    public static void setBackupName(String packageName, String backupName) {
        if (prefs != null) {
            // The key is the prefix plus the decimal hashCode of packageName, e.g. a hashCode of
            // -42 gives "backupName-42"; packageName must be non-null, and getBackupName builds
            // the key the same way.
            prefs.edit().putString("backupName" + packageName.hashCode(), backupName).apply();
        }
    }

    public static String getBackupName(String packageName) {
        return prefs != null ? prefs.getString("backupName" + packageName.hashCode(), null) : null;
    }

    public static void setBackupRule(String packageName, String backupRule) {
        if (prefs != null) {
            // Uses its own "BackupRule" prefix with the same hashCode suffix scheme as
            // setBackupName.
            prefs.edit().putString("BackupRule" + packageName.hashCode(), backupRule).apply();
        }

    }

    public static String getBackupRule(String packageName) {
        return prefs != null ? prefs.getString("BackupRule" + packageName.hashCode(), null) : null;

    }

    /**
     * Shares the file with the named flags, so a key equal to one of them, e.g. "ShowSign",
     * overwrites that flag.
     */
    public static void setBooleanPref(String key, boolean value) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBooleanPref(String key) {
        // Keys never written read as false.
        return prefs != null ? prefs.getBoolean(key, false) : false;
    }

    public static void setStartTrailAllMod(boolean isStart) {
        if (prefs != null) {
            prefs.edit().putBoolean("StartTrailAllMod", isStart).apply();
        }
    }


    public static void setInstallPlugin(String packageName, String pluginName) {
        if (prefs != null) {
            // Same hashCode-suffixed key scheme as the backup entries, under the "installPlugin"
            // prefix.
            prefs.edit().putString("installPlugin" + packageName.hashCode(), pluginName).apply();
        }
    }

    public static String getInstallPlugin(String packageName) {
        return prefs != null ? prefs.getString("installPlugin" + packageName.hashCode(), null) : null;
    }

    public static int getScriptVerCode() {
        // Defaults to 1 rather than 0 when unset or before init.
        return prefs != null ? prefs.getInt("scriptVerCode", 1) : 1;
    }

    public static void setScriptVerCode(int versionCode) {
        if (prefs != null) {
            prefs.edit().putInt("scriptVerCode", versionCode).apply();
        }
    }

    public static int getSaveScriptVerCode() {
        // Reads the separate "SaveScriptVerCode" key, defaulting to 0, not the value written by
        // setScriptVerCode.
        return prefs != null ? prefs.getInt("SaveScriptVerCode", 0) : 0;
    }


    public static void setFirstLauncher(String packageName, boolean firstLauncher) {
        if (prefs != null) {
            // The key prefix is spelled "FirstLuancher"; isFirstLauncher uses the identical
            // spelling to find the value.
            prefs.edit().putBoolean("FirstLuancher" + packageName.hashCode(), firstLauncher).apply();
        }
    }

    public static boolean isFirstLauncher(String packageName) {
        // Defaults to true, so a package counts as first-launch until false is stored for it, and
        // also whenever init has not run.
        return prefs != null ? prefs.getBoolean("FirstLuancher" + packageName.hashCode(), true) : true;
    }

    /**
     * App配置
     */
    public static void setAppConfig(String json) {
        if (prefs != null) {
            // Encrypted on write; getAppConfig decrypts with the same DesUtil context.
            prefs.edit().putString("appConfig", DesUtil.encrypt(BoxApplication.getInstance(), json)).apply();
        }
    }

    public static String getAppConfig() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("appConfig", null)) : null;
    }


    /**
     * 游戏列表
     */
    public static String getBoxGamesConfig() {
        // Read as plain text with no decryption, unlike the app config above.
        return prefs != null ? prefs.getString("boxGamesConfig", null) : null;
    }

    public static String getLocUUID() {
        // Unlike the other encrypted getters, the unset default passed in is an empty string, and
        // before init the method returns an empty string.
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("locUUID", "")) : "";
    }

    public static void setLocUUID(String UUID) {
        if (prefs != null) {
            prefs.edit().putString("locUUID", DesUtil.encrypt(BoxApplication.getInstance(), UUID)).apply();
        }
    }

    public static String getOrCreateLocUUID() {
        String uuid = "";
        // Creates a random UUID on first use and persists it so later calls return the same value;
        // before init setLocUUID stores nothing, so each call then yields a new UUID.
        if (TextUtils.isEmpty(getLocUUID())) {
            uuid = UUID.randomUUID().toString();
            setLocUUID(uuid);
        } else {
            // Reads and decrypts a second time rather than reusing the result of the emptiness
            // check.
            uuid = getLocUUID();
        }
        return uuid;
    }

    /**
     * 关于我们界面的网页
     */
    public static void setAboutUsUrl(String url) {
        if (prefs != null) {
            prefs.edit().putString("AboutUsUrl", DesUtil.encrypt(BoxApplication.getInstance(), url)).apply();
        }
    }

    public static String getAboutUsUrl() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("AboutUsUrl", null)) : null;
    }

    /**
     * 免责声明
     */
    public static void setDisclaimer(String Disclaimer) {
        if (prefs != null) {
            prefs.edit().putString("Disclaimer", DesUtil.encrypt(BoxApplication.getInstance(), Disclaimer)).apply();
        }
    }

    public static String getDisclaimer() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("Disclaimer", null)) : null;
    }

    /**
     * 分享图片地址
     */
    public static void setShareBannerUrl(String url) {
        if (prefs != null) {
            prefs.edit().putString("sharebannerurl", DesUtil.encrypt(BoxApplication.getInstance(), url)).apply();
        }
    }

    public static void setClickTrailAllMod(boolean clickTrailAllMod) {
        if (prefs != null) {
            prefs.edit().putBoolean("ClickTrailAllMod", clickTrailAllMod).apply();
        }
    }

    public static boolean isClickTrailAllMod() {
        return prefs != null ? prefs.getBoolean("ClickTrailAllMod", false) : false;
    }

    public static void setCanGoodRate(boolean canGoodRate) {
        if (prefs != null) {
            prefs.edit().putBoolean("CanGoodRate", canGoodRate).apply();
        }
    }


    /**
     * 是否弹出阅读免责页面
     * @param context
     * @return
     */
    public static boolean isDisclaimerShown(Context context) {
        // The disclaimer counts as shown once an entry named isShowDisclaimer exists in the app's
        // files directory; whether it is a file or a directory is not checked.
        File file=new File(context.getFilesDir(),"isShowDisclaimer");
        return file.exists();
    }

    /**
     * 创建免责声明逻辑文件
     * @param context
     * @return
     */
    public static boolean createDisclaimerDir(Context context) {
        File file=new File(context.getFilesDir(),"isShowDisclaimer");
        // Creates the marker as a directory; mkdirs returns false when it already exists, so false
        // here does not by itself mean the marker is missing.
        return file.mkdirs();
    }

    /**
     * 分享图片地址
     */
    public static String getShareBannerUrl() {
        // Reads the lowercase "sharebannerurl" key written by setShareBannerUrl.
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("sharebannerurl", null)) : null;
    }

    public static void setHideImage(boolean isHide) {
        // Pushes the setting to AppConfig before saving, so that change happens even when prefs is
        // not yet initialised.
        AppConfig.setWifiOnlyImages(isHide);
        if (prefs != null) {
            prefs.edit().putBoolean("234GHideImage", isHide).apply();
        }
    }

    public static boolean isHideImage() {
        return prefs != null ? prefs.getBoolean("234GHideImage", false) : false;

    }

    /**
     * 分享的内容
     */
    public static void setShareIcon(String shareIcon) {
        if (prefs != null) {
            prefs.edit().putString("shareIcon", DesUtil.encrypt(BoxApplication.getInstance(), shareIcon)).apply();
        }
    }

    /**
     * 分享的内容
     */
    public static String getShareIcon() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("shareIcon", null)) : null;
    }

    /**
     * 分享的内容
     */
    public static void setShareTitle(String shareTitle) {
        if (prefs != null) {
            prefs.edit().putString("shareTitle", DesUtil.encrypt(BoxApplication.getInstance(), shareTitle)).apply();
        }
    }

    /**
     * 分享的内容
     */
    public static String getShareTitle() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("shareTitle", null)) : null;
    }

    /**
     * 分享的内容
     */
    public static void setShareDesc(String shareDesc) {
        if (prefs != null) {
            prefs.edit().putString("shareDesc", DesUtil.encrypt(BoxApplication.getInstance(), shareDesc)).apply();
        }
    }

    /**
     * 分享的内容
     */
    public static String getShareDesc() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("shareDesc", null)) : null;
    }

    /**
     * 分享的地址
     */
    public static void setShareUrl(String shareUrl) {
        if (prefs != null) {
            prefs.edit().putString("shareurl", DesUtil.encrypt(BoxApplication.getInstance(), shareUrl)).apply();
        }
    }

    /**
     * 分享的地址
     */
    public static String getShareUrl() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("shareurl", null)) : null;
    }

    public static void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        // Applies the flag to the download manager immediately, then persists it; the manager is
        // updated even before init.
        com.download.DownloadManager.getInstance().setDownloadOnlyWifi(downloadOnlyWifi);
        if (prefs != null) {
            prefs.edit().putBoolean("downloadOnlyWifi", downloadOnlyWifi).apply();
        }
    }

    /**
     * true: 只在wifi下下载
     */
    public static boolean isDownloadOnlyWifi() {
        return prefs != null ? prefs.getBoolean("downloadOnlyWifi", false) : false;
    }

    /**
     * beta user
     */
    public static void setBetaUser(boolean betaUser) {
        if (prefs != null) {
            prefs.edit().putBoolean("beta_user", betaUser).apply();
        }
    }

    public static void setShowSign(boolean showSign) {
        if (prefs != null) {
            prefs.edit().putBoolean("ShowSign", showSign).apply();
        }
    }

    public static void setShowLogin(boolean showLogin) {
        if (prefs != null) {
            prefs.edit().putBoolean("ShowLogin", showLogin).apply();
        }
    }

    public static void setShowShare(boolean showShare) {
        if (prefs != null) {
            prefs.edit().putBoolean("ShowShare", showShare).apply();
        }
    }

    public static void setFaceBookPage(String pageId) {
        if (prefs != null) {
            prefs.edit().putString("FaceBookPage", DesUtil.encrypt(BoxApplication.getInstance(), pageId)).apply();
        }
    }

    public static String getFaceBookPage() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("FaceBookPage", null)) : null;
    }

    public static void setQqAppId(String qqAppId) {
        if (prefs != null) {
            prefs.edit().putString("qqAppId", DesUtil.encrypt(BoxApplication.getInstance(), qqAppId)).apply();
        }
    }

    public static String getWechatAppId() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("wechatAppId", null)) : null;
    }

    public static void setContribute(boolean contribute) {
        if (prefs != null) {
            prefs.edit().putBoolean("contribute", contribute).apply();
        }
    }

    public static void setShowWeChatPay(boolean showWeChatPay) {
        if (prefs != null) {
            prefs.edit().putBoolean("showWeChatPay", showWeChatPay).apply();
        }
    }

    public static void setShowQQPay(boolean showQQPay) {
        if (prefs != null) {
            prefs.edit().putBoolean("showQQPay", showQQPay).apply();
        }
    }

    public static void setShowAlipay(boolean showAlipay) {
        if (prefs != null) {
            prefs.edit().putBoolean("showAlipay", showAlipay).apply();
        }
    }

    public static void setQqGroup(String qqGroup) {
        if (prefs != null) {
            prefs.edit().putString("QQGroup", DesUtil.encrypt(BoxApplication.getInstance(), qqGroup)).apply();
        }
    }

    public static void setGgDownloadUrl(String ggDownloadUrl) {
        if (prefs != null) {
            prefs.edit().putString("ggDownloadUrl", DesUtil.encrypt(BoxApplication.getInstance(), ggDownloadUrl)).apply();
        }
    }

    public static void setFbPageId(String fbPageId) {
        if (prefs != null) {
            prefs.edit().putString("fbPageId", DesUtil.encrypt(BoxApplication.getInstance(), fbPageId)).apply();
        }
    }

    public static void setQqGroupKey(String qqGroupKey) {
        if (prefs != null) {
            prefs.edit().putString("qqGroupKey", DesUtil.encrypt(BoxApplication.getInstance(), qqGroupKey)).apply();
        }
    }

    public static void setFloatWindowTitle(String floatWindowTitle) {
        if (prefs != null) {
            prefs.edit().putString("floatWindowTitle", DesUtil.encrypt(BoxApplication.getInstance(), floatWindowTitle)).apply();
        }
    }

    public static void setFloatWindowDesc(String floatWindowDesc) {
        if (prefs != null) {
            prefs.edit().putString("floatWindowDesc", DesUtil.encrypt(BoxApplication.getInstance(), floatWindowDesc)).apply();
        }
    }

    public static boolean isShowWeChatPay() {
        return prefs != null ? prefs.getBoolean("showWeChatPay", false) : false;
    }

    public static boolean isShowQQPay() {
        return prefs != null ? prefs.getBoolean("showQQPay", false) : false;
    }

    public static boolean isShowAlipay() {
        return prefs != null ? prefs.getBoolean("showAlipay", false) : false;
    }

    public static String getFbPageId() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("fbPageId", null)) : null;
    }

    public static String getQqGroupKey() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("qqGroupKey", null)) : null;
    }

    public static void setAppTopBanner(String appTopBanner) {
        if (prefs != null) {
            prefs.edit().putString("appTopBanner", DesUtil.encrypt(BoxApplication.getInstance(), appTopBanner)).apply();
        }
    }

    public static String getToken() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("token", null)) : null;
    }

    public static String getAccountName() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("accountName", null)) : null;
    }

    public static void setLevelInstructionUrl(String url) {
        if (prefs != null) {
            prefs.edit().putString("levelInstructionUrl", DesUtil.encrypt(BoxApplication.getInstance(), url)).apply();
        }
    }

    public static boolean isShowDataTransfer() {
        // False until setShowDataTransfer runs; nothing in this class sets it back to false.
        return prefs != null ? prefs.getBoolean("isShowDataTransfer", false) : false;
    }

    public static void setShowDataTransfer() {
        if (prefs != null) {
            // One-way switch: this always writes true.
            prefs.edit().putBoolean("isShowDataTransfer", true).apply();
        }
    }

    public static void setMateriaPackagePath(String path) {
        if (prefs != null) {
            prefs.edit().putString("materiaPackagePath", DesUtil.encrypt(BoxApplication.getInstance(), path)).apply();
        }
    }

    public static String getMateriaPackagePath() {
        return prefs != null ? DesUtil.decrypt(BoxApplication.getInstance(), prefs.getString("materiaPackagePath", null)) : null;
    }


    public static void setDataTransferTime(String packageName) {
        if (prefs != null) {
            // Unlike the hashCode-keyed entries, the raw package name is appended, e.g.
            // "data_transfer_time_a.b", and the stored value is the current wall-clock time in
            // milliseconds.
            prefs.edit().putLong("data_transfer_time_" + packageName, System.currentTimeMillis()).apply();
        }
    }

    public static long getDataTransferTime(String packageName) {
        // 0 means no transfer time was recorded for that package.
        return prefs != null ? prefs.getLong("data_transfer_time_" + packageName, 0) : 0;
    }

    public static boolean isBuyTry() {
        return prefs != null ? prefs.getBoolean("isBuyTry", false) : false;
    }

    public static void setBackMaterialPackage() {
        if (prefs != null) {
            prefs.edit().putBoolean("setBackMaterialPackage", true).apply();
        }
    }

    public static boolean isBackMaterialPackageNotSet() {
        // Inverted read: true until setBackMaterialPackage stores true, and also true before init.
        return prefs != null ? !prefs.getBoolean("setBackMaterialPackage", false) : true;
    }

    public static void setFlipHideFloatWindowPermission(boolean flip) {
        if (prefs != null) {
            prefs.edit().putBoolean("flip_hide_float_window_permission", flip).apply();
        }
    }

    public static boolean isFlipHideFloatWindowPermission() {
        // Defaults to true, unlike most flags here, and stays true before init.
        return prefs != null ? prefs.getBoolean("flip_hide_float_window_permission", true) : true;
    }
}
