package com.ixtatec.assistant;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.terrariabox.startmotor.activity.DownloadManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.activity.VersionsManagerActivity;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.ToastUtils;

/**
 * The game tab: whether the game is installed and its version, a start button that launches it in
 * the sandbox, links to the versions and download screens, and the save-backup panel.
 */
public class StartFragment extends Fragment implements View.OnClickListener {

    private TextView gameStateView;
    private TextView startGameView;

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_start_fragment, container, false);
        gameStateView = (TextView) root.findViewById(R.id.tv_game_state);
        startGameView = (TextView) root.findViewById(R.id.tv_start_game);
        startGameView.setOnClickListener(this);
        root.findViewById(R.id.tv_game_versions).setOnClickListener(this);
        root.findViewById(R.id.tv_download_manager).setOnClickListener(this);
        BackupManager.getInstance().attach((FrameLayout) root.findViewById(R.id.fl_backup), true);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The games' infos from the server; loading them stores each game's backup rule, which
        // the backup panel's backups follow.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new GameInfoLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showInstallState();
        BackupManager.getInstance().refresh(true);
    }

    /**
     * Shows the installed game's version, or that it is not installed; the start button is
     * enabled only for an installed game.
     */
    private void showInstallState() {
        PackageInfo info = getGameInfo();
        if (info != null) {
            gameStateView.setText(getString(R.string.MainStartFragment_str_game_installed, info.versionName));
        } else {
            gameStateView.setText(R.string.MainStartFragment_str_game_not_installed);
        }
        startGameView.setEnabled(info != null);
    }

    /**
     * The installed game's package info, or null when the game is not installed.
     */
    private PackageInfo getGameInfo() {
        try {
            return getActivity().getPackageManager().getPackageInfo(GameConstants.gamePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_game:
                if (getGameInfo() == null) {
                    ToastUtils.show(R.string.MainStartFragment_str_game_not_installed);
                    return;
                }
                AppInviteContent.Builder.bindActivity(getActivity());
                // The game has been started once, so its saves may be backed up from now on.
                AppUtils.setFirstLauncher(GameConstants.gamePackage, false);
                EventTracker.onClickEvent("click_start_game", "StartFragment", "", "MainTabActivity", "");
                break;
            case R.id.tv_game_versions:
                VersionsManagerActivity.startFrom(getActivity(), "StartFragment", "");
                EventTracker.onClickEvent("click_jump_VersionsManagerActivity", "VersionsManagerActivity", "", "StartFragment", "");
                break;
            case R.id.tv_download_manager:
                DownloadManagerActivity.start(getActivity(), "StartFragment", "");
                EventTracker.onClickEvent("click_jump_DownloadManagerActivity", "DownloadManagerActivity", "", "StartFragment", "");
                break;
        }
    }
}
