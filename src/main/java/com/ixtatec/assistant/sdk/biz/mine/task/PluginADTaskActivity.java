/*
 * Shows a grid of app ads for a plugin task. onCreate reads the reward, source, package and task
 * extras, fills the title and tips from the stored ad config, then calls loadAds. loadAds
 * registers a static callback on PluginAdService, whose JSON result is parsed and appended to
 * adList, the list AdAdapter reads; if the plugin is not installed, an error view with a retry
 * button appears instead. Tapping an item hands the package name and row position to
 * PluginAdHelper. onResume closes the page once AdTaskManager reports the task done, and onDestroy
 * clears the callback and updates the plugin status.
 */
package com.ixtatec.assistant.sdk.biz.mine.task;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdConfingBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.RemoteGdtBean;
import com.ixtatec.assistant.sdk.biz.mine.task.service.PluginAdService;
import com.ixtatec.assistant.widgets.DisScrollGridView;
import com.melvabex.library.widgets.pulltorefresh.progresslayout.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告任务页面
 */
public class PluginADTaskActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private DisScrollGridView contentGrid;
    private ProgressRelativeLayout progressLayout;
    private TextView tipsText;
    private AdAdapter adapter;
    /**
     * Backing list for AdAdapter; the adapter reads it directly, so it must only be changed before
     * notifyDataSetChanged is called.
     */
    private List<RemoteGdtBean.DataBean.AppAdBean> adList = new ArrayList<>();
    // 积分
    private int score = 10;
    // 广告来源
    private int adSource = 2;
    // 积分
    private String rewardsDesc = "10积分";

    // 插件包名
    private String pkgName;

    private String taskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity_ad_task_layout);
        // The int extras fall back to the field defaults, so a missing "score" keeps 10 and a
        // missing "adSource" keeps 2.
        score = getIntent().getIntExtra("score", score);
        adSource = getIntent().getIntExtra("adSource", adSource);

        pkgName = getIntent().getStringExtra("pkgName");
        // Unlike the int extras, no default is passed here, so a missing extra leaves these fields
        // null.
        rewardsDesc = getIntent().getStringExtra("rewardsDesc");
        taskId = getIntent().getStringExtra("taskId");
        findTitle();
        backButton = (ImageView) findViewById(R.id.iv_back);
        contentGrid = (DisScrollGridView) findViewById(R.id.gv_content);
        progressLayout = (ProgressRelativeLayout) findViewById(R.id.progressLayId);
        tipsText = (TextView) findViewById(R.id.tv_ad_description);
        backButton.setOnClickListener(this);

        // The adapter is created after adList is reset, because it reads the activity field rather
        // than holding its own copy.
        adList = new ArrayList<>();
        adapter = new AdAdapter();
        contentGrid.setAdapter(adapter);

        loadAds();
        loadPageTips();
    }

    /**
     * Looks up the config entry under a fixed package key, not pkgName; any failure along the
     * chain (missing config, data or entry) is caught and the layout's title is left unchanged.
     */
    private void findTitle() {
        try {
            AdConfingBean.DataBean.AdPolicyBean.SelfBean plugin = AdConfigStore.getAdConfig().getData()
                    .getAdPolicy().getSelf().get("com.ixtatec.assistant.terrariabox");
            String pageTitle = plugin.getPageTitle();

            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same fixed config entry as findTitle; on any exception the tips view keeps its
     * layout text.
     */
    private void loadPageTips() {
        try {
            AdConfingBean.DataBean.AdPolicyBean.SelfBean plugin = AdConfigStore.getAdConfig().getData()
                    .getAdPolicy().getSelf().get("com.ixtatec.assistant.terrariabox");
            String pageTitle = plugin.getPageTips();
            tipsText.setText(pageTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class AdAdapter extends BaseAdapter {

        /**
         * Reads straight from the activity's adList, so a position is only valid while it matches
         * getCount.
         */
        public RemoteGdtBean.DataBean.AppAdBean getAdItem(int position) {
            return adList.get(position);
        }

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAdItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Recycled views carry their ViewHolder as a tag, so findViewById runs only when a
                // row is first inflated.
                ViewHolder holder = null;
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(PluginADTaskActivity.this, R.layout.mine_activity_ad_task_item_layout, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }

                RemoteGdtBean.DataBean.AppAdBean adItem = adList.get(position);
                // Every row shows the same reward text from the intent, not a value from the ad
                // item.
                holder.scoreText.setText(rewardsDesc);
                ImageLoader.loadImage(PluginADTaskActivity.this,
                        adItem.getIconUrl(), holder.iconImage);
                holder.titleText.setText(adItem.getTitle());
                holder.downloadButton.setText("下载");

                // The listener is replaced on each bind, so a recycled row reports its current
                // position rather than the one it was first built for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PluginAdHelper.onAdItemClick(PluginADTaskActivity.this, pkgName, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    private class ViewHolder {

        public TextView scoreText;
        public ImageView iconImage;
        public TextView titleText;
        public TextView downloadButton;

        ViewHolder(View view) {
            scoreText = (TextView) view.findViewById(R.id.tv_score);
            iconImage = (ImageView) view.findViewById(R.id.iv_show);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            downloadButton = (TextView) view.findViewById(R.id.btn_download);
        }
    }

    /**
     * The loading view stays up until the callback fires or the install check fails.
     */
    private void loadAds() {
        progressLayout.showLoading();
        Bundle bundle = new Bundle();
        // The callback is static on PluginAdService, so registering here replaces any earlier one;
        // a retry from the error view registers it again.
        PluginAdService.setCallback(new PluginAdService.Callback() {
            @Override
            public void onResult(final String arg) {
                // Results arriving after finish() are ignored, so no views of a closing page are
                // touched.
                if (!isFinishing()) {
                    try {
                        progressLayout.showContent();
                        RemoteGdtBean bean = JsonUtils.fromJson(arg, RemoteGdtBean.class);
                        // Items are appended, not replacing earlier ones; a null data or app ad
                        // list throws here and falls through to showLoadError.
                        adList.addAll(bean.getData().getAppAd());
                        adapter.notifyDataSetChanged();
                        onAdCountLoaded(bean.getData().getAppAd().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadError();
                    }
                }
            }
        });

        // 检查插件是否已安装
        boolean isInstalled = PluginAdHelper
                .checkPluginInstalled(this, BoxApplication.getInstance().getPluginManager(), pkgName);
        // Only a missing plugin shows an error at this point; when it is installed, the page waits
        // for the callback.
        if (!isInstalled) {
            Logger.log("<plugin_ad_errors %s>", "插件未安装");
            showLoadError();
        }
    }

    private void onAdCountLoaded(int size) {
    }

    /**
     * The error view appears only while the list is empty, so ads already shown stay visible after
     * a later failure.
     */
    private void showLoadError() {
        if (adList.size() == 0) {
            progressLayout.showError(R.drawable.common_no_net_connect, getResources()
                            .getString(R.string.progressActivityErrorButton),
                    getResources().getString(R.string.progressActivityErrorContentPlaceholder),
                    getResources().getString(R.string.progressActivityErrorButton),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Retrying reruns the whole load: loading view, callback registration
                            // and install check.
                            loadAds();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static callback stops a later result from reaching this destroyed activity
        // and its views.
        PluginAdService.setCallback(null);
        PluginAdHelper.updateStatus(BoxApplication.getInstance(), pkgName, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before finish() so that the next opening of this page is not closed
        // straight away.
        if (AdTaskManager.isTaskCompleted()) {
            AdTaskManager.setTaskCompleted(false);
            finish();
        }
    }
}
