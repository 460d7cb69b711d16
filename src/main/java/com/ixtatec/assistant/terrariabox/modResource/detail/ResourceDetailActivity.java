/*
 * Shows the detail page for one downloadable resource, fetched by id, and drives its download/open
 * button. initData builds a JSON request from the resourceId extra and restarts a
 * ResourceDetailLoader; onLoadFinished either binds the result through bindDetail or switches the
 * loading view to its retry state. Download progress reaches the page through a content observer
 * on DownloaderProvider.DISTINCT_URI, registered from a background HandlerThread but delivered on
 * uiHandler, where refreshDownloadStatus copies matching task rows into the detail's GameListBean
 * and posts a button update. The button's download and open callbacks check installed packages and
 * versions, then show a tip dialog, a toast, or launch the game through GameOpenHelper. onDestroy
 * undoes the receiver, observer and thread that initData sets up.
 */
package com.ixtatec.assistant.terrariabox.modResource.detail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ResourceDetailLoader;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.GameOpenHelper;
import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.config.PolicyModel;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;
import com.ixtatec.assistant.gallery.GalleryActivity;
import com.ixtatec.assistant.gallery.bean.PositionData;
import com.ixtatec.assistant.sharethird.activity.ShareEventActivity;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDetailDataEntity;
import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceDetailEntity;
import com.ixtatec.assistant.terrariabox.startmotor.activity.VersionsManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.GameDownloadButton;
import com.ixtatec.assistant.widgets.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDetailActivity extends BaseActivity implements View.OnClickListener, LoadingView.LoadingListener {
    /**
     * Message codes: MSG_REGISTER_DOWNLOAD_OBSERVER and MSG_REFRESH_DOWNLOAD_STATUS are handled by
     * DbHandler on the background thread, MSG_UPDATE_DOWNLOAD_BUTTON_UI by uiHandler on the main
     * thread.
     */
    private static final int MSG_REGISTER_DOWNLOAD_OBSERVER = 114;
    private static final int MSG_REFRESH_DOWNLOAD_STATUS = 115;
    private static final int MSG_UPDATE_DOWNLOAD_BUTTON_UI = 116;
    /**
     * Detail from the last successful load; it stays null until onLoadFinished gets a result, so
     * refreshDownloadStatus and the button update skip their work before then.
     */
    ResourceDetailDataEntity.ItemDetailEntity detail;
    private GameDownloadButton downloadButton;
    /**
     * Read from the launch intent in initData, with -1 when that extra is absent; it is sent as
     * fm_id in the request and handed to AppInviteContent.Builder after a successful open.
     */
    int resourceId;
    /**
     * Each holds the last tip or wait dialog shown, so the dialog callbacks can dismiss it;
     * showing a new dialog replaces the reference.
     */
    Dialog tipDialog;
    Dialog waitDialog;
    /**
     * Set only after a successful load; the share button does nothing while it is null.
     */
    private ResourceDetailDataEntity.ItemDetailShareEntity shareData;
    private DbHandler dbThreadHandler;
    private BroadcastReceiver downloadReceiver;
    /**
     * Guards registerReceiver in initData so repeated calls on retry don't register a second
     * receiver, and tells onDestroy whether there is one to unregister.
     */
    private boolean receiverRegistered;
    /**
     * Callbacks for the detail request; initData restarts loader id 2 with them.
     */
    private final LoaderManager.LoaderCallbacks<ResourceDetailEntity> loaderCallbacks = new LoaderManager.LoaderCallbacks<ResourceDetailEntity>() {
        // The loader is given requestParams, resourceId and pageType as they stand at creation
        // time, so initData must set them before restarting it.
        @Override
        public final Loader<ResourceDetailEntity> onCreateLoader(int id, Bundle args) {
            return new ResourceDetailLoader(ResourceDetailActivity.this, ResourceDetailActivity.this
                    .requestParams, ResourceDetailActivity.this.resourceId, ResourceDetailActivity.this.pageType);
        }

        // Runs on the main thread. A null result counts as a load failure; otherwise the download
        // button becomes visible and both the detail and the share data are taken from the
        // result's data object.
        @Override
        public final void onLoadFinished(Loader<ResourceDetailEntity> loader, ResourceDetailEntity result) {
            loadingView.setVisibility(View.GONE);
            if (result != null) {
                downloadButton.setVisibility(View.VISIBLE);
                detail = result.getData().getTerraria_detail();
                bindDetail(detail);
                shareData = result.getData().getShare_data();
            } else {//Error
                showLoadError(ResourceDetailActivity.this);
            }
        }

        @Override
        public final void onLoaderReset(Loader<ResourceDetailEntity> loader) {
        }
    };
    private LoadingView loadingView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private LinearLayout attentionContainer;
    private LinearLayout introduceContainer;
    private TextView nameView;
    private TextView authorView;
    private TextView versionView;
    private TextView sizeView;
    private TextView introduceView;
    private TextView noticeView;
    private ScrollView scrollContainer;

    private RecyclerView imageList;
    private RelativeLayout adContainer;
    private String requestParams;
    private int pageType;
    /**
     * Clicked from the failed loading view: it returns to the normal loading state and reloads
     * everything through initData, which also re-sends the observer registration message.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            loadingView.setLoadingType(LoadingView.LOADING_TYPE_NORMAL);
            initData();
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to the main looper; the content
     * observer also delivers onChange here, which keeps refreshDownloadStatus and the button
     * update on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_DOWNLOAD_BUTTON_UI:
                    // Nothing to update until a detail carrying a bean has loaded.
                    if (detail != null) {
                        DownloadInfo.DataBean.GameListBean bean = detail.getBean();
                        if (bean != null) {
                            downloadButton.updateUi(bean);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Any change reported for the download provider's URI triggers a full re-query through
     * refreshDownloadStatus rather than a read of just the changed row.
     */
    private ContentObserver dbObserver = new ContentObserver(uiHandler) {
        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            refreshDownloadStatus();
        }
    };

    /**
     * Starts the page; initData reads the three extras back under the same keys.
     */
    public static void launch(Context context, int resourceId, String title, int pageType) {
        Intent intent = new Intent(context, ResourceDetailActivity.class);
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("title", title);
        intent.putExtra("pageType", pageType);
        context.startActivity(intent);
    }

    /**
     * Sets VISIBLE only when the view isn't already visible; a null view is ignored.
     */
    private static void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launches the game at downloadPath through GameOpenHelper. onStart shows the wait dialog and
     * every other outcome dismisses it. onGameNotInstalled also shows the install tip in open
     * mode. onOpenSuccess passes the resource id to AppInviteContent.Builder and logs an event.
     * onInitFailed shows a toast.
     */
    static void openGame(final ResourceDetailActivity activity, String downloadPath) {
        new GameOpenHelper().open(activity, downloadPath, new GameOpenHelper.GameOpenCallback() {
            @Override
            public final void onGameNotInstalled() {
                showDownloadDialog(activity, "", "", "", true);
                if (activity.waitDialog != null)
                    activity.waitDialog.dismiss();
            }

            @Override
            public final void onCancelled() {
                if (activity.waitDialog != null)
                    activity.waitDialog.dismiss();
            }

            @Override
            public final void onOpenSuccess() {
                if (activity.waitDialog != null)
                    activity.waitDialog.dismiss();
                AppInviteContent.Builder.bindActivity(activity);
                AppInviteContent.Builder.setTextureSelectedId(activity.resourceId);
                EventTracker.trackEvent("action_state_detail_open_success", "0", "ResourceDetailActivity", "", "", "");
            }

            @Override
            public final void onInitFailed() {
                if (activity.waitDialog != null)
                    activity.waitDialog.dismiss();
                ToastUtils.showMessage(activity.getResources().getString(R.string.str_init_game));
            }

            @Override
            public final void onStart() {
                showWaitDialog(activity);
            }
        });
    }

    /**
     * Builds and shows the install or version tip dialog. An empty text keeps the layout's own
     * text for that view. Callers pass either three empty strings for the not-installed case or
     * three filled strings for a version mismatch. Confirm opens VersionsManagerActivity, and both
     * buttons dismiss the dialog stored in tipDialog.
     */
    static void showDownloadDialog(final ResourceDetailActivity activity,
                                   final String tipText, final String cancelText, final String confirmText,
                                   final boolean openMode) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.resource_download_dialog_view, null);
        TextView tipTextView = (TextView) dialogView.findViewById(R.id.tv_tip);
        if (!TextUtils.isEmpty(tipText)) {
            tipTextView.setText(tipText);
        }
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (activity.tipDialog != null)
                    activity.tipDialog.dismiss();
            }
        });
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.download_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                VersionsManagerActivity.start(activity);
                // The click event name depends on openMode and on whether confirmText was given;
                // for example, openMode false with an empty confirmText (the not-installed
                // download case) logs the detail_noinstall_game_dialog event.
                if (openMode) {
                    if (!TextUtils.isEmpty(confirmText)) {
                        EventTracker.trackEvent("click_jump_VersionsManagerActivity_detail_open_version_notmatched_dialog", "0", "ResourceDetailActivity", "", "", "");
                    } else {
                        EventTracker.trackEvent("click_jump_VersionsManagerActivity_detail_open_noinstall_game_dialog", "0", "ResourceDetailActivity", "", "", "");
                    }
                } else {
                    if (!TextUtils.isEmpty(confirmText)) {
                        EventTracker.trackEvent("click_jump_VersionsManagerActivity_detail_version_notmatched_dialog", "0", "ResourceDetailActivity", "", "", "");
                    } else {
                        EventTracker.trackEvent("click_jump_VersionsManagerActivity_detail_noinstall_game_dialog", "0", "ResourceDetailActivity", "", "", "");
                    }

                }
                if (activity.tipDialog != null)
                    activity.tipDialog.dismiss();
            }
        });
        // Stored on the activity so the button listeners above, created before the dialog exists,
        // can dismiss it later.
        activity.tipDialog = AppInviteContent.Builder.showAlertDialog(activity, dialogView);
        // The page-show event tells the two cases apart by tipText rather than confirmText; for
        // example, openMode true with a version tip logs page_show_result_open_NoMatched_Dialog.
        if (openMode) {
            if (!TextUtils.isEmpty(tipText)) {
                EventTracker.trackEvent("page_show_result_open_NoMatched_Dialog", "0", "ResourceDetailActivity", "", "", "");

            } else {
                EventTracker.trackEvent("page_show_result_open_NoinstallGame_Dialog", "0", "ResourceDetailActivity", "", "", "");
            }

        } else {
            if (!TextUtils.isEmpty(tipText)) {
                EventTracker.trackEvent("page_show_result_NoMatched_Dialog", "0", "ResourceDetailActivity", "", "", "");

            } else {
                EventTracker.trackEvent("page_show_result_NoinstallGame_Dialog", "0", "ResourceDetailActivity", "", "", "");
            }

        }

    }

    /**
     * LOADING_TYPE_FAILED is the error state with a retry hook. retryListener switches back to
     * LOADING_TYPE_NORMAL and reruns initData.
     */
    static void showLoadError(ResourceDetailActivity activity) {
        ToastUtils.showMessage(activity.getString(R.string.str_net_issue));
        activity.loadingView.setLoadingType(LoadingView.LOADING_TYPE_FAILED);
        activity.loadingView.setRetryListener(activity.retryListener);
    }

    /**
     * Replaces waitDialog with a new dialog; openGame's callbacks dismiss whichever dialog is
     * stored there.
     */
    static void showWaitDialog(final ResourceDetailActivity activity) {
        activity.waitDialog = AppInviteContent.Builder.showAlertDialog(activity, LayoutInflater.from(activity).inflate(R.layout.resource_open_wait_dialog, null));
    }

    /**
     * Queries every row of DISTINCT_URI. From each row whose game id equals the bean's numeric
     * game id turned to text (task id "42" matches getGameId() 42), it copies status, progress,
     * download id and file path into the bean. Rows are still read when no detail is loaded, but
     * nothing is copied. Called on the main thread from bindDetail and from the observer.
     */
    final void refreshDownloadStatus() {
        Cursor cursor = ResourceDetailActivity.this.getContentResolver().query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTaskInfo downloadTaskInfo = DownloadService.cursorToTaskInfo(cursor);
                if (detail != null && detail.getBean() != null) {
                    DownloadInfo.DataBean.GameListBean bean = detail.getBean();
                    if (TextUtils.equals(downloadTaskInfo.getGameId(), "" + bean.getGameId())) {
                        bean.setDownloadStatus(downloadTaskInfo.getStatus());
                        bean.setProgress((int) downloadTaskInfo.getCurrenProgress());
                        bean.setDownloadId(downloadTaskInfo.getDownloadId());
                        // The stored path is the task's folder joined with its file name; the open
                        // listeners later pass it to isDownloadFilePresent and openGame.
                        File gameFile = new File(downloadTaskInfo.getFolder(), downloadTaskInfo.getFileName());
                        bean.setDownloadPath(gameFile.getAbsolutePath());
                    }
                }
            }
            // The button update is posted once per query, not once per row, and only when the
            // cursor isn't null. It runs after the current main-thread work finishes, so when
            // called from bindDetail it sees the version set there.
            ResourceDetailActivity.this.uiHandler.obtainMessage(MSG_UPDATE_DOWNLOAD_BUTTON_UI).sendToTarget();
            cursor.close();
        }
    }

    /**
     * Fills the page from a loaded detail; a null detail leaves the page untouched. The intro and
     * notice sections are hidden when their text is empty. It builds a new image adapter on each
     * call, reads the current download state, then wires the button's download, open and
     * download-started listeners to the detail's bean.
     */
    public final void bindDetail(ResourceDetailDataEntity.ItemDetailEntity detail) {
        if (detail != null) {
            nameView.setText(detail.getTitle());
            authorView.setText(getString(R.string.str_developer_author, detail.getAuthor()));
            versionView.setText(getString(R.string.str_version_and_create_time, detail.getDisplay_game_code(),
                    detail.getTime()));
            sizeView.setText(detail.getSize());
            String description = detail.getDescription();
            if (TextUtils.isEmpty(description)) {
                introduceContainer.setVisibility(View.GONE);
            } else {
                introduceView.setText(description);
            }
            String attentions = detail.getAttentions();
            if (TextUtils.isEmpty(attentions)) {
                attentionContainer.setVisibility(View.GONE);
            } else {
                noticeView.setText(attentions);
            }

            String[] images = detail.getImages();
            // A null images array gives an empty list, since getItemCount returns 0 for it.
            ImageAdapter imageAdapter = new ImageAdapter(this, images);
            imageList.setAdapter(imageAdapter);
            detail.getDownload_url();
            detail.getQq_key();
            // The share button and content scroll view become visible only once a detail has
            // loaded.
            showView(shareButton);
            showView(scrollContainer);
            // Runs before updateUi below, so the bean already holds any existing task's status,
            // progress and path when the button first draws.
            refreshDownloadStatus();
            DownloadInfo.DataBean.GameListBean bean = detail.getBean();

            // Without a bean the button gets no listeners. The version is replaced by the detail's
            // game code, which the open listeners compare with the installed sandbox version and
            // the tip dialogs quote.
            if (bean != null) {
                //change bean.version to resource version
                bean.setVersion(detail.getGame_code());
                downloadButton.updateUi(bean);
                // Both download callbacks make the same checks and differ only in the source name
                // they log. If the game is missing, the install dialog appears; if the paid
                // package is missing, a toast appears; otherwise the version-mismatch dialog shows
                // the bean's version. Neither callback starts a download.
                downloadButton.setOnDownLoadListener(new GameDownloadButton.DownLoadListener() {
                    @Override
                    public final void onTypeTwoDownload(DownloadInfo.DataBean.GameListBean bean) {
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, GameConstants.GAME_PACKAGE_NAME)) {
                            ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, "", "", "", false);
                            EventTracker.trackEvent("click_current_detail_noinstall_game_tip", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");
                            return;
                        }
                        // A second package check: with the base game present but this package
                        // absent, only a toast appears.
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, "com.and.games505.TerrariaPaid")) {
                            ToastUtils.showMessageRes(R.string.str_free_version_download_tip);
                            return;
                        }
                        ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, getString(R.string
                                .str_mod_resource_version_tips, bean.getVersion()), getString(R.string.dialog_cancel), getString(R.string.str_change_version), false);
                        EventTracker.trackEvent("click_current_detail_version_notmatched_tip", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");
                    }
                    @Override
                    public final void onTypeOneDownload(DownloadInfo.DataBean.GameListBean bean) {
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, GameConstants.GAME_PACKAGE_NAME)) {
                            ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, "", "", "", false);
                            EventTracker.trackEvent("click_current_detail_noinstall_game_tip", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");
                            return;
                        }
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, "com.and.games505.TerrariaPaid")) {
                            ToastUtils.showMessageRes(R.string.str_free_version_download_tip);
                            return;
                        }
                        ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, getString(R.string.str_mod_resource_version_tips, bean.getVersion()), getString(R.string.dialog_cancel), getString(R.string.str_change_version), false);
                        EventTracker.trackEvent("click_current_detail_version_notmatched_tip", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");


                    }
                });

                // With the game missing, the open callbacks show the install dialog in open mode.
                // When is_compare is 1, the bean version must equal the sandbox version name
                // before the game opens, otherwise the version dialog appears; any other
                // is_compare value skips that check. Opening also needs isDownloadFilePresent to
                // accept the saved path, otherwise a no-file toast is shown.
                downloadButton.setOnOpenListener(new GameDownloadButton.OpenListener() {
                    @Override
                    public final void onTypeOneOpen(DownloadInfo.DataBean.GameListBean bean) {
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, GameConstants.GAME_PACKAGE_NAME)) {
                            ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, "", "", "", true);
                            EventTracker.trackEvent("click_current_detail_open_noinstall_game_tip", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");

                        } else if (bean.is_compare() == 1) {
                            String versionName = AppInviteContent.Builder.getSandboxVersionName(GameConstants.GAME_PACKAGE_NAME);
                            if (bean.getVersion().equals(versionName)) {
                                EventTracker.trackEvent("click_current_detail_open_game", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");
                                if (!AppInviteContent.Builder.isDownloadFilePresent(ResourceDetailActivity.this, String.valueOf(bean.getGameId()), bean.getDownloadPath())) {
                                    ToastUtils.showMessage(ResourceDetailActivity.this.getString(R.string.str_no_file));
                                } else {
                                    openGame(ResourceDetailActivity.this, bean.getDownloadPath());
                                }
                            } else {
                                ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, ResourceDetailActivity.this.getString
                                        (R.string.str_mod_resource_version_tips, bean.getVersion()), ResourceDetailActivity.this.getString(R
                                        .string.dialog_cancel), ResourceDetailActivity.this.getString(R.string.str_change_version), true);
                                EventTracker.trackEvent("click_current_detail_open_version_notmatched_tip", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");

                            }
                        } else {
                            EventTracker.trackEvent("click_current_detail_open_game", "0", "ResourceDetailActivity", "", "MaterialPackageFragment", "");
                            if (!AppInviteContent.Builder.isDownloadFilePresent(ResourceDetailActivity.this, String.valueOf(bean.getGameId()), bean.getDownloadPath())) {
                                ToastUtils.showMessage(ResourceDetailActivity.this.getString(R.string.str_no_file));
                            } else {
                                openGame(ResourceDetailActivity.this, bean.getDownloadPath());
                            }
                        }
                    }

                    // Makes the same decisions as onTypeOneOpen, written with an early return;
                    // only the logged source name differs.
                    @Override
                    public final void onTypeTwoOpen(DownloadInfo.DataBean.GameListBean bean) {
                        if (!AppInviteContent.Builder.isPackageInstalled(ResourceDetailActivity.this, GameConstants.GAME_PACKAGE_NAME)) {
                            ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, "", "", "", true);
                            EventTracker.trackEvent("click_current_detail_open_noinstall_game_tip", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");

                            return;
                        }
                        if (bean.is_compare() == 1) {
                            String versionName = AppInviteContent.Builder.getSandboxVersionName(GameConstants.GAME_PACKAGE_NAME);
                            if (bean.getVersion().equals(versionName)) {

                                EventTracker.trackEvent("click_current_detail_open_game", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");
                                if (!AppInviteContent.Builder.isDownloadFilePresent(ResourceDetailActivity.this, String.valueOf(bean.getGameId()), bean.getDownloadPath())) {
                                    ToastUtils.showMessage(ResourceDetailActivity.this.getString(R.string.str_no_file));
                                } else {
                                    openGame(ResourceDetailActivity.this, bean.getDownloadPath());
                                }

                            } else {
                                ResourceDetailActivity.showDownloadDialog(ResourceDetailActivity.this, ResourceDetailActivity.this.getString
                                        (R.string.str_mod_resource_version_tips, bean.getVersion()), ResourceDetailActivity.this.getString(R
                                        .string.dialog_cancel), ResourceDetailActivity.this.getString(R.string.str_change_version), true);
                                EventTracker.trackEvent("click_current_detail_open_version_notmatched_tip", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");

                            }

                        } else {
                            EventTracker.trackEvent("click_current_detail_open_game", "0", "ResourceDetailActivity", "", "ArchiveFragment", "");
                            if (!AppInviteContent.Builder.isDownloadFilePresent(ResourceDetailActivity.this, String.valueOf(bean.getGameId()), bean.getDownloadPath())) {
                                ToastUtils.showMessage(ResourceDetailActivity.this.getString(R.string.str_no_file));
                            } else {
                                openGame(ResourceDetailActivity.this, bean.getDownloadPath());
                            }
                        }
                    }
                });
                // Only logs an event when the button reports that a download has started.
                downloadButton.setOnDownloadEventListener(new GameDownloadButton.DownloadEventListener() {
                    @Override
                    public final void onDownloadStarted() {
                        EventTracker.trackEvent("click_current_detail_begin_download", "0", "ResourceDetailActivity", "", "", "");

                    }
                });
            }
        }
    }

    /**
     * LoadingListener callback: puts the loading view back to normal and hides the content and the
     * download button. It doesn't reload; the retry listener set in showLoadError does that
     * through initData.
     */
    @Override
    public final void onRetry() {
        loadingView.setLoadingType(LoadingView.LOADING_TYPE_NORMAL);
        scrollContainer.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public int setContent() {
        return R.layout.resource_detail_activity;
    }

    /**
     * Binds the views. The download button starts hidden and appears only after a successful load,
     * and the image list scrolls horizontally.
     */
    @Override
    public void initView() {
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        titleView = (TextView) findViewById(R.id.name);
        backButton = (ImageView) findViewById(R.id.tv_back);
        shareButton = (ImageView) findViewById(R.id.img_share_icon);
        attentionContainer = (LinearLayout) findViewById(R.id.ll_attention_container);
        introduceContainer = (LinearLayout) findViewById(R.id.ll_introduce_container);
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        versionView = (TextView) findViewById(R.id.tv_version);
        sizeView = (TextView) findViewById(R.id.tv_size);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        downloadButton = (GameDownloadButton) findViewById(R.id.tv_download_btn);
        downloadButton.setTextSize(12);
        downloadButton.setVisibility(View.GONE);
        scrollContainer = (ScrollView) findViewById(R.id.scroll_container);
        imageList = (RecyclerView) findViewById(R.id.rv_image_viewer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(linearLayoutManager);
        imageList.setHasFixedSize(true);
        adContainer = (RelativeLayout) findViewById(R.id.ad_banner_container);
        //banner ad config
        AdManager.getInstance();
        // Banner setup reads ad policy "10". When that policy is enabled the container is shown,
        // even if no ads are listed. A banner is requested for each entry whose source is Facebook
        // and whose ad id is non-empty; entries from other sources are skipped.
        PolicyModel policy = AdManager.getPolicyModel("10");
        if (policy != null) {
            boolean flag = policy.isEnabled();
            if (flag) {
                adContainer.setVisibility(View.VISIBLE);
                List<PolicyModel.AdsBean> list = policy.getAds();
                if (list != null && list.size() > 0) {
                    for (PolicyModel.AdsBean adsbean : list) {
                        int adsFrom = adsbean.getAdFrom();
                        if (adsFrom == AdManager.AdFromType.Facebook.getFrom()) {
                            String adsId = adsbean.getAdId();
                            if (!TextUtils.isEmpty(adsId)) {
                                //show ad
                                AdManager.getInstance();
                                AdManager.showBannerAd(ResourceDetailActivity.this, adContainer, adsId);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Reads the extras, makes sure the background observer thread exists, builds the request,
     * restarts the loader and registers the download receiver once. It runs again on retry, so
     * each step has to tolerate being repeated.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Read only when extras exist; otherwise resourceId and pageType keep their
                // previous values, which are 0 on the first run.
                resourceId = getIntent().getIntExtra("resourceId", -1);
                titleView.setText(getIntent().getStringExtra("title"));
                pageType = getIntent().getIntExtra("pageType", -1);
            }
            // A HandlerThread and DbHandler are created on the first call and reused afterwards,
            // and the observer registration message is sent to that thread.
            if (dbThreadHandler == null) {
                HandlerThread handlerThread = new HandlerThread("listent_db_thread");
                handlerThread.start();
                dbThreadHandler = new DbHandler(handlerThread.getLooper());
            }
            // Sent on every call, retries included, so the observer registration is repeated each
            // time.
            dbThreadHandler.obtainMessage(MSG_REGISTER_DOWNLOAD_OBSERVER).sendToTarget();
            // The request body is {"fm_id": resourceId}, e.g. {"fm_id":42}; the catch only logs
            // the stack trace.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fm_id", resourceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams = jsonObject.toString();
            // restartLoader discards any earlier loader with id 2, so a retry fetches afresh with
            // the new requestParams instead of reusing the old result.
            getSupportLoaderManager().restartLoader(2, null, loaderCallbacks);
            // The complete and failed actions go to one receiver, which only records an analytics
            // action for each.
            IntentFilter downloadCompletefilter = new IntentFilter("com.ixtatec.assistant.downloader.DOWNLOAD_COMPLETE_ACTION");
            downloadCompletefilter.addAction("com.ixtatec.assistant.downloader.DOWNLOAD_FAILED_ACTION");
            if (!receiverRegistered) {
                // keep the registered receiver so onDestroy unregisters the same instance
                downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals("com.ixtatec.assistant.downloader.DOWNLOAD_COMPLETE_ACTION")) {

                            EventTracker.trackAction("action_resource_download_success", "ResourceDetailActivity", "", "", "", "");

                        } else if (intent.getAction().equals("com.ixtatec.assistant.downloader.DOWNLOAD_FAILED_ACTION")) {
                            EventTracker.trackAction("action_resource_download_fail", "ResourceDetailActivity", "", "", "", "");
                        }
                    }
                };
                registerReceiver(downloadReceiver, downloadCompletefilter);
                receiverRegistered = true;
            }
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Back closes the page. Share opens ShareEventActivity with the app name, the share
     * description and URL, and an empty icon; it does nothing before the detail has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.img_share_icon:
                if (shareData != null) {
                    startActivity(new Intent(this, ShareEventActivity.class).putExtra("title", getString(R.string.app_name))
                            .putExtra("desc", shareData.getDesc()).putExtra("url", shareData.getUrl()).putExtra("icon", ""));
                    EventTracker.trackEvent("click_jump_ShareEventActivity", "0", "ResourceDetailActivity", "", "", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases what initData set up. For the receiver, an IllegalArgumentException is logged and
     * the flag is cleared either way; then the content observer is unregistered and the background
     * looper stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null && receiverRegistered) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            } finally {
                receiverRegistered = false;
            }
        }
        if (dbObserver != null) {
            getContentResolver().unregisterContentObserver(dbObserver);
        }
        if (dbThreadHandler != null) {
            // Quitting the looper ends the HandlerThread, and messages still queued there are
            // dropped.
            dbThreadHandler.getLooper().quit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPagePause(this, "ResourceDetailActivity");

    }

    /**
     * Logs a page-show event after every resume, so it fires again each time the user returns to
     * the page.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        EventTracker.trackEvent("page_show_result_ResourceDetailActivity", "0", "ResourceDetailActivity", "", "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.onPageResume(this, "ResourceDetailActivity");

    }

    /**
     * Wraps each image URL in a PositionData, keeping array order, so the clicked adapter position
     * indexes the same image in the gallery list; for example, [a, b] gives two items with
     * imageUrl a and b.
     */
    static ArrayList toPositionList(String arr[]) {
        ArrayList<PositionData> list = new ArrayList<>(arr.length);
        for (String item : arr) {
            PositionData positionData = new PositionData();
            positionData.setImageUrl(item);
            list.add(positionData);
        }
        return list;
    }

    /**
     * Holds the picture and a blank spacer view for one list item.
     */
    final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        private View blankView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_pic);
            blankView = itemView.findViewById(R.id.view_blank);
        }
    }

    /**
     * Shows the detail's image URLs in the horizontal list; tapping any image opens the gallery at
     * that index with the whole set.
     */
    final class ImageAdapter extends RecyclerView.Adapter {
        String[] images;
        private Context context;

        public ImageAdapter(Context context, String imageUrls[]) {
            this.context = context;
            images = imageUrls;
        }

        @Override
        public final int getItemCount() {
            return images == null ? 0 : images.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            String url = images[position];
            // The spacer shows on every item except the first; views are recycled, so both
            // branches are needed to reset a reused holder.
            if (position == 0) {
                imageViewHolder.blankView.setVisibility(View.GONE);
            } else {
                imageViewHolder.blankView.setVisibility(View.VISIBLE);
            }
            AppInviteContent.Builder.loadImage(context, url, imageViewHolder.image);
            // A new listener is set on each bind and captures this position; the gallery list is
            // rebuilt from images on every click.
            imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ArrayList positionData = ResourceDetailActivity.toPositionList(images);
                    GalleryActivity.launch(ResourceDetailActivity.this, positionData, position, "ResourceDetailActivity", "");
                    EventTracker.trackEvent("click_jump_GalleryActivity", "0", "ResourceDetailActivity", "", "", "");
                }
            });
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(ResourceDetailActivity.this);
            View view = layoutInflater.inflate(R.layout.resource_detail_pic_item, parent, false);
            return new ImageViewHolder(view);
        }
    }

    /**
     * Runs on the HandlerThread created in initData. Registering the observer from here doesn't
     * move its callbacks off the main thread, because the observer was built with uiHandler.
     */
    final class DbHandler extends Handler {
        private ResourceDetailActivity activity = ResourceDetailActivity.this;

        public DbHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REGISTER_DOWNLOAD_OBSERVER:
                    // Registers for changes to this exact URI only, since notifyForDescendants is
                    // false.
                    activity.getContentResolver().registerContentObserver(DownloaderProvider.DISTINCT_URI, false, activity.dbObserver);
                    break;
                case MSG_REFRESH_DOWNLOAD_STATUS:
                    activity.refreshDownloadStatus();
                    break;
                default:
                    break;
            }
        }
    }

}
