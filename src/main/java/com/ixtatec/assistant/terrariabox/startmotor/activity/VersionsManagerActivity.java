/*
 * Shows whether the game package is installed, with its version and an uninstall button, plus a
 * list of downloadable game versions whose download state tracks the downloader's content
 * provider. A loader fills the list in initData. After that, a content observer on the provider's
 * distinct-task URI resets and re-applies each game's status, progress, id and path, then posts
 * message 2 to the handler to refresh the adapter. A broadcast receiver reacts to install and
 * uninstall actions. Both are registered in initData and removed in onDestroy, and
 * GameConstants.gamePackage, reset in onResume, decides which package is shown and uninstalled.
 */
package com.ixtatec.assistant.terrariabox.startmotor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.DownloadInfoLoader;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.VersionsAdapter;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.downloader.DownloaderProvider;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.terrariabox.startmotor.receiver.AppInstallReceiver;
import com.ixtatec.assistant.utilities.event.EventTracker;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class VersionsManagerActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout installedLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    VersionsAdapter adapter;
    /**
     * Built on the thread that creates the activity, so messages run there; only what 2 does
     * anything, refreshing the adapter after onChange has updated the games list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private String fromPage;
    private String fromParams;

    public static void start(Context context) {
        Intent intent = new Intent(context, VersionsManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start but adds the extras that initData reads back for event tracking; start leaves
     * them null.
     */
    public static void startFrom(Context context, String fromPage, String fromParams) {
        Intent intent = new Intent(context, VersionsManagerActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("fromParams", fromParams);
        context.startActivity(intent);
    }

    private InstallStateReceiver receiver = null;

    @Override
    public void initData() {
        // Restarting loader id 1 drops any earlier result for that id, and forceLoad makes it
        // fetch at once instead of waiting for a content change.
        getSupportLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                return new DownloadInfoLoader(getBaseContext());
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                DownloadInfo downloadInfo = (DownloadInfo) data;
                // A null result is treated as a network failure, while a non-zero rc is reported
                // as a server error.
                if (downloadInfo != null) {
                    // An rc of 0 marks a good response; only then are games appended and the
                    // observer fired by hand, so provider download state is merged into the new
                    // list before it is redrawn.
                    if (downloadInfo.getRc() == 0) {
                        games.addAll(downloadInfo.getData().getGame_list());
                        adapter.setData(games);
                        observer.dispatchChange(false, null);
                    } else {
                        Toast.makeText(VersionsManagerActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VersionsManagerActivity.this, R.string.str_net_issue, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }
        }).forceLoad();

        receiver = new InstallStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppInstallReceiver.installSuccessAction);
        filter.addAction(AppInstallReceiver.uninstallSuccessAction);
        registerReceiver(receiver, filter);
        // Passing false means only changes to this exact URI, not to its descendants, trigger
        // onChange.
        getContentResolver().registerContentObserver(DownloaderProvider.DISTINCT_URI, false, observer);

        fromPage = getIntent().getStringExtra("fromPage");
        fromParams = getIntent().getStringExtra("fromParams");
        EventTracker.trackPageShow("page_show_result_VersionsManagerActivity", "0", "VersionsManagerActivity", "", fromPage, fromParams);
    }

    @Override
    public void initListener() {
        findViewById(R.id.iv_version_back).setOnClickListener(this);
        findViewById(R.id.tv_uninstall_game).setOnClickListener(this);
    }

    @Override
    public void initView() {
        emptyView = (TextView) findViewById(R.id.tv_no_install_game);
        installedLayout = (RelativeLayout) findViewById(R.id.rl_install_game);
        recyclerView = (RecyclerView) findViewById(R.id.rv_version_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VersionsAdapter(this);
        recyclerView.setAdapter(adapter);
        // Uses whatever GameConstants.gamePackage holds at this point; later install broadcasts
        // call setInstalledState again.
        setInstalledState(AppInviteContent.Builder.isPackageInstalled(this, GameConstants.gamePackage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_version_back:
                finish();
                break;
            case R.id.tv_uninstall_game: {
                String packageName = GameConstants.gamePackage;
                Intent intent = new Intent();
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt;
                // a completed uninstall arrives at InstallStateReceiver, which closes this screen.
                intent.setAction("android.intent.action.DELETE");
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                EventTracker.trackClick("click_uninstall_game", "VersionsManagerActivity", "", fromPage, fromParams);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in initData are undone here; receiver stays null until initData
        // runs, so the check skips unregistering one that was never registered.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onActivityPause(this, "VersionsManagerActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks between the two game package names and stores the choice in the static
        // GameConstants.gamePackage, which the uninstall click and setInstalledState read.
        GameConstants.gamePackage = AppInviteContent.Builder.chooseAvailablePackage(this, "com.and.games505.TerrariaPaid", "com.and.games505.Terraria");
        EventTracker.onActivityResume(this, "VersionsManagerActivity");
    }

    List<DownloadInfo.DataBean.GameListBean> games = new LinkedList<>();
    private ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // First pass resets every game's status to 0, so a game with no task row in the
            // provider loses stale state; removing and re-adding at the same index keeps list
            // order.
            for (int i = games.size() - 1; i >= 0; i--) {
                DownloadInfo.DataBean.GameListBean info = games.remove(i);
                info.setDownloadStatus(0);
                games.add(i, info);
            }
            // Each task row is matched to games by id, comparing the task's string id with the
            // game's numeric id as text, e.g. task id "12" matches a game whose getGameId() is 12;
            // each match gets status, progress, download id and a path built from folder plus file
            // name.
            Cursor taskCursor = getContentResolver().query(DownloaderProvider.DISTINCT_URI, null, null, null, null);
            while (taskCursor.moveToNext()) {
                DownloadTaskInfo info = DownloadService.cursorToTaskInfo(taskCursor);
                for (int i = games.size() - 1; i >= 0; i--) {
                    DownloadInfo.DataBean.GameListBean srcInfo = games.get(i);
                    if (TextUtils.equals(info.getGameId(), srcInfo.getGameId() + "")) {
                        srcInfo.setDownloadStatus(info.getStatus());
                        srcInfo.setProgress((int) info.getCurrenProgress());
                        srcInfo.setDownloadId(info.getDownloadId());
                        srcInfo.setGameId(Integer.valueOf(info.getGameId()));
                        srcInfo.setDownloadPath(new File(info.getFolder(), info.getFileName()).getAbsolutePath());
                        games.remove(i);
                        games.add(i, srcInfo);
                    }
                }
            }
            taskCursor.close();
            // onChange runs on the handler's thread, and the adapter refresh is queued as message
            // 2 only after the cursor is closed.
            handler.obtainMessage(2).sendToTarget();
        }

    };

    /**
     * true shows the installed panel and, when the package manager finds
     * GameConstants.gamePackage, its versionName; if the package is not found the version text
     * keeps its previous value. false shows only the empty view.
     */
    private void setInstalledState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.GONE);
            installedLayout.setVisibility(View.VISIBLE);
            TextView tvGameVersion = (TextView) findViewById(R.id.tv_game_version);
            try {
                PackageManager pm = getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(GameConstants.gamePackage, 0);
                if (packageInfo.applicationInfo != null) {
                    tvGameVersion.setText(packageInfo.versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            installedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int setContent() {
        return R.layout.startmotor_activity_versions_manager;
    }

    /**
     * Holds the outer activity; an install success shows the installed state, an uninstall success
     * finishes the screen, and any other action does nothing.
     */
    final class InstallStateReceiver extends BroadcastReceiver {

        private VersionsManagerActivity activity;

        InstallStateReceiver() {
            activity = VersionsManagerActivity.this;
        }

        /**
         * Receive intent.
         *
         * @param context the context
         * @param intent  the intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppInstallReceiver.installSuccessAction)) {
                activity.setInstalledState(true);
            } else if (intent.getAction().equals(AppInstallReceiver.uninstallSuccessAction)) {
                activity.finish();
            }
        }
    }

}
