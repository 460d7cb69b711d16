/*
 * Settings screen with two persisted toggles, a check-update row and an about row. The toggles
 * read their start state from static helpers and write each change straight back: pictures through
 * AppInviteContent.Builder, Wi-Fi-only downloads through AppUtils. Tapping check-update shows a
 * waiting dialog and restarts an UpgradeLoader. Its callback dismisses that dialog and compares
 * the latest version code with the built-in 110, then either opens SelfUpgradeActivity or shows a
 * toast. A long press on either row shows a dialog of build details, and page pause and resume are
 * reported to EventTracker.
 */
package com.ixtatec.assistant.terrariabox.account.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.UpgradeLoader;
import com.ixtatec.assistant.terrariabox.BaseActivity;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.upgrade.activity.SelfUpgradeActivity;
import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.ixtatec.assistant.widgets.ToggleButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton hideImageToggle;

    private ToggleButton downloadWifiToggle;

    private TextView currentVersionView;

    private LinearLayout checkUpdateLayout;

    /**
     * Created anew on each check-update tap, before the loader is restarted, because
     * onLoadFinished dismisses it without a null check.
     */
    private AlertDialog updateDialog;

    public static void start(Context context) {
        context.startActivity(
                new Intent(context, SettingActivity.class));
    }

    @Override
    public void initData() {
        // Uses the views found in initView, so initView must already have run.
        hideImageToggle.setToggle(AppInviteContent.Builder.isPictureDisabled());
        downloadWifiToggle.setToggle(AppUtils.isDownloadOnlyWifi());
        // The version shown is the fixed text "1.2.4470", passed as the format argument of
        // str_curr_version.
        currentVersionView.setText(getString(R.string.str_curr_version, "1.2.4470"));
    }

    @Override
    public void initListener() {

        // There is no separate save step; each toggle change is written at once through the static
        // setter.
        hideImageToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // 隐藏图片开关
                AppInviteContent.Builder.setNoPictureMode(on);
            }
        });
        downloadWifiToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // 仅在WIFI下下载开关
                AppUtils.setDownloadOnlyWifi(on);
            }
        });
        checkUpdateLayout.setOnClickListener(this);
        findViewById(R.id.iv_setting_back).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);

        // Kept so the anonymous long-click listeners can use the activity as the dialog's context.
        final SettingActivity activity = this;
        // Builds the same fixed build-detail text as the check-update row. The listener returns
        // false, so Android treats the long press as not consumed.
        findViewById(R.id.ll_about_us).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append("DEBUG:false\n");
                sb.append("Channel:" + MyApplication.channel + "\n");
                sb.append("VersionCode:110\n");
                sb.append("VersionName:1.2.4470\n");
                sb.append("Flavor:" + MyApplication.channel + "\n");
                sb.append("TD:YOUR_TALKINGDATA_APP_ID\n");

                new AlertDialog.Builder(activity).setMessage(sb.toString()).create().show();
                return false;
            }
        });

        checkUpdateLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append("DEBUG:false\n");
                sb.append("Channel:" + MyApplication.channel + "\n");
                sb.append("VersionCode:110\n");
                sb.append("VersionName:1.2.4470\n");
                sb.append("Flavor:" + MyApplication.channel + "\n");
                sb.append("TD:YOUR_TALKINGDATA_APP_ID\n");

                new AlertDialog.Builder(activity).setMessage(sb.toString()).create().show();

                return false;
            }
        });

    }

    @Override
    public void initView() {

        hideImageToggle = (ToggleButton) getView(R.id.tb_hide_image);
        downloadWifiToggle = (ToggleButton) getView(R.id.tb_download_wifi);
        currentVersionView = (TextView) getView(R.id.tv_current_version);
        checkUpdateLayout =(LinearLayout) getView(R.id.ll_checkout_new_version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_back:
                SettingActivity.this.finish();
                break;
            case R.id.ll_checkout_new_version:
                // The view is inflated with no parent because the dialog takes it as its content.
                // Because setCancelable(true) is set, the user can dismiss the dialog before the
                // check finishes.
                View view = LayoutInflater.from(this).inflate(R.layout.setting_check_update_dialog, null);
                updateDialog = new AlertDialog.Builder(this)
                        .setView(view)
                        .setCancelable(true)
                        .create();
                updateDialog.show();
                // restartLoader, unlike initLoader, drops any earlier loader under this id, so
                // every tap starts a fresh check. The id is the hash of the single callbacks
                // field, so it stays the same for the activity's life.
                getSupportLoaderManager().restartLoader(
                        upgradeLoaderCallbacks.hashCode(), null, upgradeLoaderCallbacks);
                break;
            case R.id.ll_about_us:
                AboutUsActivity.start(SettingActivity.this, "SettingActivity", "");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPagePause("SettingActivity", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageResume("SettingActivity", "");

    }

    /**
     * Shared by every check-update tap, and it runs the whole upgrade check from loader creation
     * to result.
     */
    private LoaderManager.LoaderCallbacks<UpgradeInfo> upgradeLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<UpgradeInfo>() {

                @Override
                public Loader<UpgradeInfo> onCreateLoader(int id, Bundle args) {
                    return new UpgradeLoader(SettingActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<UpgradeInfo> loader, UpgradeInfo data) {
                    // The waiting dialog is closed first, whatever the result.
                    updateDialog.dismiss();
                    if (data != null) {
                        // For example, a latest code of 111 opens the upgrade screen, while 110 or
                        // lower shows the already-newest toast.
                        if (data.getData().getLatestVerCode() > 110) {
                            SelfUpgradeActivity.start2(SettingActivity.this,data);
                        } else {
                            ToastUtils.show(R.string.str_settings_version_already_neweast_version);
                        }
                    } else {
                        // A null result from the loader is treated as a failed check.
                        ToastUtils.show(R.string.str_settings_version_fail);
                    }
                }

                @Override
                public void onLoaderReset(Loader<UpgradeInfo> loader) {
                }
            };

    @Override
    public int setContent() {
        return R.layout.account_activity_setting;
    }
}
