/*
 * Drives a game entry's action button. It shows one label (download, pause, resume, install,
 * retry, open or wait), sometimes with a progress bar, and turns taps into download, pause,
 * install or launch requests. updateUi must run first: it stores the game bean that onClick reads
 * and picks the visible views from the bean's download status. onClick first requires
 * SandboxUtils.isSupported and a non-null bean, then dispatches on the tapped view's id. For file
 * types 1 and 2, a download may be handed to the DownLoadListener instead of being enqueued here,
 * and open taps go to the OpenListener.
 */
package com.ixtatec.assistant.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.SandboxUtils;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GameDownloadButton extends FrameLayout implements View.OnClickListener {

    /**
     * Every child whose visibility showSpecialView toggles and whose text size setTextSize
     * changes; init fills it with the seven labels and the progress bar.
     */
    private List<View> views = new ArrayList<>();

    private TextView download;
    private TextView pause;
    private TextView resume;
    private TextView install;
    private TextView retry;
    private TextView open;
    private TextView wait;

    private ProgressBar progressBar;

    /**
     * Set only by updateUi; until then onClick shows an error toast and does nothing else.
     */
    private DownloadInfo.DataBean.GameListBean bean;

    /**
     * Each listener is optional, because every call site checks for null. DownLoadListener takes
     * type 1 and 2 downloads the button does not enqueue itself, OpenListener takes type 1 and 2
     * open taps, and DownloadEventListener hears when onClick enqueues a download directly.
     */
    private DownLoadListener downLoadListener;
    private OpenListener listener;
    private DownloadEventListener onDownloadEventListener;

    public GameDownloadButton(Context context) {
        super(context);
        init(context);
    }


    public GameDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public GameDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Shows the guidance dialog only for an Activity context, which a dialog window needs. Types 1
     * and 2 share the special-tip flag and every other type uses the normal-tip flag. Each flag is
     * set right after showing, so each dialog appears once per flag.
     */
    private void canShowTip(Context context,int type){

        if (context!=null&&context instanceof Activity){
            switch (type){
                case 1:
                case 2:
                    if (!PrefsUtil.isSpecialTipShown()){
                        showTipDialog(context);
                        PrefsUtil.setSpecialTipShown();
                    }
                    break;
                default:
                    if (!PrefsUtil.isNormalTipShown()){
                        showTipDialog(context);
                        PrefsUtil.setNormalTipShown();
                    }
            }
        }

    }

    /**
     * All three constructors route here. Inflating with this as root attaches the layout's
     * children directly, so the findViewById lookups that follow find them.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.startmotor_item_progress_download_button, this);
        download = (TextView) findViewById(R.id.download);
        pause = (TextView) findViewById(R.id.pause);
        resume = (TextView) findViewById(R.id.resume);
        install = (TextView) findViewById(R.id.install);
        retry = (TextView) findViewById(R.id.retry);
        open = (TextView) findViewById(R.id.open);
        wait= (TextView) findViewById(R.id.wait);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        views.add(download);
        views.add(pause);
        views.add(resume);
        views.add(install);
        views.add(retry);
        views.add(open);
        views.add(wait);
        views.add(progressBar);
        initListener();
    }

    /**
     * wait is given no click listener, so taps on it do nothing.
     */
    private void initListener() {
        download.setOnClickListener(this);
        pause.setOnClickListener(this);
        resume.setOnClickListener(this);
        install.setOnClickListener(this);
        retry.setOnClickListener(this);
        open.setOnClickListener(this);
    }

    /**
     * 判断sd卡空间是否足够
     */
    public static boolean isUnAvailable(long fileSize) {
        // Free space is available blocks times block size on the primary external storage, and
        // true means it is below fileSize. For example, 1,000 free blocks of 4,096 bytes give
        // 4,096,000 bytes, so a 5,000,000-byte file returns true. A fileSize of zero or less
        // always returns false.
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        long availableSpare = (blocks * blockSize);
        return availableSpare < fileSize ? true : false;
    }


    private void launchPackage( String packageName, String gameId, String game) {

        try {
            // getLaunchIntentForPackage returns null for a package without a launcher activity;
            // the exception that follows is caught like any other, and nothing starts.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // getContext() need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception ex) {
        }
    }



    /**
     * Shows the guidance layout in a full-screen, title-less dialog with the transparent style. It
     * is dismissed by touching outside or by tapping the layout's close view.
     */
    private void showTipDialog(Context context){

        View view = LayoutInflater.from(context).inflate(R.layout.account_layout_first_guidancer,null);

        final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        // Setting width and height to MATCH_PARENT and passing the edited attributes to
        // onWindowAttributesChanged makes the dialog window cover the screen.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
        view.findViewById(R.id.tv_close_dialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 判断App是否已安装
     */
    public boolean isInstallPackage(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that
        // exception is the only signal of absence here, and any other exception propagates.
        boolean installedApp = false;
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            installedApp = true;
        } catch (PackageManager.NameNotFoundException e) {
            installedApp = false;
        }
        return installedApp;

    }

    @Override
    public void onClick(View v) {

        // Every action needs sandbox support; without it the tap only shows a toast.
        if (SandboxUtils.isSupported()){
            // A bean only arrives through updateUi, so taps before the first update stop here.
            if (bean == null) {
                ToastUtils.show(getContext().getString(R.string.str_download_error_tip));
                return;
            }
            switch (v.getId()) {
                case R.id.download:
                    // Types 1 and 2 share one decision tree and differ only in the listener method
                    // and the enqueue target (app dir or cache). If either required package is
                    // missing, the listener handles it. With both present and is_compare equal to
                    // 1, the download is enqueued here only when the bean's version equals the
                    // sandbox version name of GAME_PACKAGE_NAME; otherwise it goes to the
                    // listener. With any other is_compare, the download is enqueued directly.
                    int fileType = bean.getFileType();
                    if (1 == fileType) {
                        // GAME_PACKAGE_NAME and a second hard-coded package must both be installed
                        // before this button enqueues a type 1 file itself.
                        if (!AppInviteContent.Builder.isPackageInstalled(getContext(), GameConstants.GAME_PACKAGE_NAME)) {
                            if (downLoadListener != null) {
                                downLoadListener.onTypeOneDownload(bean);
                            }
                        } else {
                            if (!AppInviteContent.Builder.isPackageInstalled(getContext(), "com.and.games505.TerrariaPaid")) {
                                if (downLoadListener != null) {
                                    downLoadListener.onTypeOneDownload(bean);
                                }
                            } else {
                                if (bean.is_compare() == 1) {
                                    String downloadVersion = AppInviteContent.Builder.getSandboxVersionName(GameConstants.GAME_PACKAGE_NAME);
                                    // For example, a bean version identical to the reported
                                    // sandbox version name is enqueued here as en_title plus a dot
                                    // plus the file suffix; any difference goes to
                                    // onTypeOneDownload.
                                    if (bean.getVersion().equals(downloadVersion)) {

                                        //是以前包版本，可以直接下载
                                        AppInviteContent.Builder.enqueueDownloadToAppDir(getContext(),
                                                bean.getUrl(),
                                                "" + bean.getGameId(),
                                                bean.getEn_title() + "." + bean.getFileSuffix(),
                                                bean);
                                        // onDownloadStarted fires only on paths that enqueue here,
                                        // never when a listener takes over.
                                        if (onDownloadEventListener != null) {
                                            onDownloadEventListener.onDownloadStarted();

                                        }
                                    } else {
                                        if (downLoadListener != null) {
                                            downLoadListener.onTypeOneDownload(bean);

                                        }
                                    }
                                } else {
                                    AppInviteContent.Builder.enqueueDownloadToAppDir(getContext(),
                                            bean.getUrl(),
                                            "" + bean.getGameId(),
                                            bean.getEn_title() + "." + bean.getFileSuffix(),
                                            bean);
                                    if (onDownloadEventListener != null) {
                                        onDownloadEventListener.onDownloadStarted();

                                    }
                                }
                            }
                        }


                    } else if (2 == fileType) {
                        // Mirrors type 1, except that files are enqueued with
                        // enqueueDownloadToCache and deferrals go to onTypeTwoDownload.
                        if (!AppInviteContent.Builder.isPackageInstalled(getContext(), GameConstants.GAME_PACKAGE_NAME)) {
                            if (downLoadListener != null) {
                                downLoadListener.onTypeTwoDownload(bean);

                            }
                        } else {
                            if (!AppInviteContent.Builder.isPackageInstalled(getContext(), "com.and.games505.TerrariaPaid")) {
                                if (downLoadListener != null) {
                                    downLoadListener.onTypeTwoDownload(bean);

                                }
                            } else {
                                if (bean.is_compare() == 1) {

                                    String downloadVersion = AppInviteContent.Builder.getSandboxVersionName(GameConstants.GAME_PACKAGE_NAME);
                                    if (bean.getVersion().equals(downloadVersion)) {

                                        //是以前包版本，可以直接下载
                                        AppInviteContent.Builder.enqueueDownloadToCache(getContext(),
                                                bean.getUrl(),
                                                "" + bean.getGameId(),
                                                bean.getEn_title() + "." + bean.getFileSuffix(),
                                                bean);
                                        if (onDownloadEventListener != null) {
                                            onDownloadEventListener.onDownloadStarted();

                                        }
                                    } else {
                                        if (downLoadListener != null) {
                                            downLoadListener.onTypeTwoDownload(bean);

                                        }
                                    }

                                } else {
                                    AppInviteContent.Builder.enqueueDownloadToCache(getContext(),
                                            bean.getUrl(),
                                            "" + bean.getGameId(),
                                            bean.getEn_title() + "." + bean.getFileSuffix(),
                                            bean);
                                    if (onDownloadEventListener != null) {
                                        onDownloadEventListener.onDownloadStarted();

                                    }
                                }
                            }
                        }

                    } else {
                        // Any other file type is enqueued at once, without package or version
                        // checks, and named en_title plus .apk.
                        AppInviteContent.Builder.enqueueDownload(getContext(),
                                bean.getUrl(),
                                "" + bean.getGameId(),
                                bean.getEn_title() + ".apk",
                                bean);
                        if (onDownloadEventListener != null) {
                            onDownloadEventListener.onDownloadStarted();
                        }
                    }
                    if (onDownloadEventListener != null) {

                    }
                    break;
                case R.id.pause:
                    // Pausing goes through DownloaderProvider's call() entry with the
                    // pauseByDownloadId action; the bundle carries download_id as a long and
                    // game_id as a string.
                    Bundle bundle = new Bundle();
                    bundle.putLong("download_id", bean.getDownloadId());
                    bundle.putString("game_id", bean.getGameId() + "");
                    getContext().getContentResolver().call(DownloaderProvider.DISTINCT_URI,
                            DownloaderProvider.CallAction.pauseByDownloadId.toString(), null, bundle);
                    if (onDownloadEventListener != null) {

                    }
                    break;
                case R.id.resume:

                    // A toast replaces any work when free external storage is below the bean's
                    // size in bytes; retry uses the same guard.
                    if (isUnAvailable(bean.getSizeBytes())) {

                        Toast.makeText(getContext(), R.string.str_game_available_less, Toast.LENGTH_SHORT).show();;

                    } else {

                        // A net status of 100 takes the retry path, and only while connected; a
                        // connected device without Wi-Fi still retries but also gets a warning
                        // toast. Any other status resumes the existing task by game id.
                        if (100 == bean.getDownloadNetStatus()) {

                            if (com.facebook.DeviceHelper.isConnected(getContext())) {

                                AppInviteContent.Builder.retryDownloadTask(getContext(), bean.getGameId() + "");

                                if (!com.facebook.DeviceHelper.isWifi(getContext())) {
                                    Toast.makeText(getContext(), R.string.str_download_in_not_wifi, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.str_market_download_net_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            AppInviteContent.Builder.resumeDownloadTask(getContext(), bean.getGameId() + "");

                        }
                    }
                    if (onDownloadEventListener != null) {
                    }
                    break;
                case R.id.install:
                    Context context = getContext();
                    // Installs the file at the bean's download path, keyed by game id; no listener
                    // is told.
                    AppInviteContent.Builder.installApkFromFile(context,
                            bean.getDownloadPath(),
                            "",
                            bean.getGameId() + "");
                    if (onDownloadEventListener != null) {

                    }
                    break;
                case R.id.retry:

                    if (isUnAvailable(bean.getSizeBytes())) {
                        Toast.makeText(getContext(), R.string.str_game_available_less, Toast.LENGTH_SHORT).show();;

                    } else {
                        // Same status-100 handling as resume: a connected retry with an optional
                        // non-Wi-Fi toast, or a network-error toast.
                        if (100 == bean.getDownloadNetStatus()) {

                            if (com.facebook.DeviceHelper.isConnected(getContext())) {

                                AppInviteContent.Builder.retryDownloadTask(getContext(), bean.getGameId() + "");

                                if (!com.facebook.DeviceHelper.isWifi(getContext())) {
                                    Toast.makeText(getContext(), R.string.str_download_in_not_wifi, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.str_market_download_net_error, Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            Bundle bundle1 = new Bundle();
                            bundle1.putLong("download_id", bean.getDownloadId());
                            bundle1.putString("game_id", bean.getGameId() + "");
                            // For other statuses, the game's existing downloads are deleted first.
                            // A new one is then enqueued with the same file-type routing as the
                            // download case, but named with the bare en_title (no suffix or .apk)
                            // and without calling onDownloadStarted.
                            AppInviteContent.Builder.deleteDownloadsByGame(getContext(), bean.getGameId() + "");
                            int fileType1 = bean.getFileType();
                            if (1 == fileType1) {
                                AppInviteContent.Builder.enqueueDownloadToAppDir(getContext(),
                                        bean.getUrl(),
                                        "" + bean.getGameId(),
                                        bean.getEn_title(),
                                        bean);

                            } else if (2 == fileType1) {
                                AppInviteContent.Builder.enqueueDownloadToCache(getContext(),
                                        bean.getUrl(),
                                        "" + bean.getGameId(),
                                        bean.getEn_title(),
                                        bean);
                            } else {
                                AppInviteContent.Builder.enqueueDownload(getContext(),
                                        bean.getUrl(),
                                        "" + bean.getGameId(),
                                        bean.getEn_title(),
                                        bean);

                            }
                        }
                    }
                    break;
                case R.id.open:
                    // Types 1 and 2 notify the open listener. The installed-package launch after
                    // this switch then also runs for them; the default type launches only from its
                    // own branch.
                    switch (bean.getFileType()){
                        case 1:
                            if (listener!=null){
                                listener.onTypeOneOpen(bean);
                            }
                            break;
                        case 2:
                            if (listener!=null){
                                listener.onTypeTwoOpen(bean);
                            }
                            break;
                        default:
                            // isInstallPackage guards the launch, so a package that is not
                            // installed is skipped without feedback.
                            if (isInstallPackage(bean.getPackgeName()))
                                launchPackage(bean.getPackgeName(), bean.getGameId() + "", "");
                            return;

                    }
                    if (isInstallPackage(bean.getPackgeName()))
                        launchPackage(bean.getPackgeName(), bean.getGameId() + "", "");
                    break;
            }
        }else{
            ToastUtils.show(getContext().getString(R.string.sandbox_str_unsupport_mod_toast));
        }


    }

    /**
     * Each setter keeps a single listener and replaces the previous one; passing null turns that
     * callback off.
     */
    public void setOnDownLoadListener(DownLoadListener downLoadListener){
        this.downLoadListener=downLoadListener;
    }

    public void setOnOpenListener(OpenListener listener) {
        this.listener = listener;
    }

    public void setOnDownloadEventListener(DownloadEventListener listener) {
        this.onDownloadEventListener = listener;
    }

    /**
     * size is applied in sp; the progress bar in views is skipped because it is not a TextView.
     */
    public void setTextSize(int size) {
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /**
     * Shows the open label with the progress bar and hides the rest, without touching the bean.
     */
    public void setOpenTextByVersion(){
        showSpecialView(open,progressBar);
    }

    /**
     * The varargs parameter shadows the field, so this.views is the full list that is hidden first
     * and views holds the ones then shown. Called with no arguments, it leaves every child hidden.
     */
    public void showSpecialView(View... views) {
        for (View view : this.views) {
            view.setVisibility(GONE);
        }
        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the bean for onClick and maps its download status to visible views. 0 shows download
     * alone and 102 shows wait alone; 109 shows pause, 106 resume, 108 retry, and 105 open or
     * install, each with the progress bar. Any other status leaves visibility as it was, though
     * the bean and progress still update.
     */
    public void updateUi(DownloadInfo.DataBean.GameListBean bean) {
        this.bean = bean;
        progressBar.setProgress(bean.getProgress());
        switch (bean.getDownloadStatus()) {
            case 0:
                showSpecialView(download);
                break;
            case 109:
                showSpecialView(pause, progressBar);
                break;
            case 106:
                showSpecialView(resume, progressBar);
                break;
            case 108:
                showSpecialView(retry, progressBar);
                break;
            case 105:
                // For 105, open is chosen when the bean's package is installed and install
                // otherwise. Types 1 and 2 then end on open regardless, because the inner switch
                // runs afterwards.
                if (AppInviteContent.Builder.isPackageInstalled(getContext(), bean.getPackgeName())) {
                    showSpecialView(open, progressBar);

                } else {
                    showSpecialView(install, progressBar);

                }
                switch (bean.getFileType()){
                    case 1:
                    case 2:
                        showSpecialView(open, progressBar);
                        break;
                }
                break;
            case 102:
                showSpecialView(wait);
                break;
        }
    }


    /**
     * onClick calls these instead of enqueueing a type 1 or 2 download when a required package is
     * missing, or when is_compare is 1 and the versions differ.
     */
    public interface DownLoadListener {

        void onTypeOneDownload(DownloadInfo.DataBean.GameListBean bean);

        void onTypeTwoDownload(DownloadInfo.DataBean.GameListBean bean);
    }

    /**
     * Called for open taps on type 1 and 2 beans, before the installed-package launch that follows
     * in onClick.
     */
    public interface OpenListener{
        void onTypeOneOpen(DownloadInfo.DataBean.GameListBean bean);

        void onTypeTwoOpen(DownloadInfo.DataBean.GameListBean bean);
    }

    /**
     * Called right after onClick enqueues a download itself on the download tap; not called on
     * retry, resume, pause or install.
     */
    public interface DownloadEventListener {

        void onDownloadStarted();

    }

}
