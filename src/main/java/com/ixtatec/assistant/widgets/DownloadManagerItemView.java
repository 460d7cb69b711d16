/*
 * A download-manager row showing one task's icon, title, optional tip badge, progress and action
 * button. setDownloadInfo binds the parts that come from the task itself, and updateView redraws
 * progress, status text and button label from the inherited status. Tapping a completed task hands
 * it to DownloadTaskUtils. The child views are null until initView has run.
 */
package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.download.task.DownloadTaskInfo;
import com.download.view.DownloadBaseView;
import com.ixtatec.assistant.ImageLoader;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.DownloadTaskUtils;
import com.ixtatec.assistant.sdk.R;
import com.melvabex.sdk.business.downloader.domestic.ResourceDownloadInfo;

public class DownloadManagerItemView extends DownloadBaseView {

    private ImageView ivIcon, iv_tip;
    private TextView tvTitle;
    private ProgressBar pbProgress;
    private TextView tvCurrSize;
    private TextView tvSpeed;
    private TextView btnAction;
    private LinearLayout llContent;

    public DownloadManagerItemView(Context context) {
        super(context);
    }

    public DownloadManagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadManagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Inflates into this view itself, so the lookups below search this row's own children.
        LayoutInflater.from(getContext()).inflate(R.layout.download_manager_list_item, this);

        ivIcon = (ImageView) findViewById(R.id.download_icon);
        iv_tip = (ImageView) findViewById(R.id.iv_tip);
        tvTitle = (TextView) findViewById(R.id.download_title);
        pbProgress = (ProgressBar) findViewById(R.id.download_progress);
        tvSpeed = (TextView) findViewById(R.id.download_desc);
        btnAction = (TextView) findViewById(R.id.download_action);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvCurrSize = (TextView) findViewById(R.id.tv_curr_size);
    }

    @Override
    protected void onCompleteClick() {
        super.onCompleteClick();
        // After the base class handles the click, the completed task is passed to
        // DownloadTaskUtils.
        DownloadTaskUtils.handleDownloadTask(getContext(), downloadTaskInfo);
    }

    @Override
    public void setDownloadInfo(DownloadTaskInfo taskInfo) {
        super.setDownloadInfo(taskInfo);

        // The extra holds JSON for a ResourceDownloadInfo. An empty extra leaves the icon as it
        // was.
        if (!TextUtils.isEmpty(taskInfo.getExtra())) {
            ResourceDownloadInfo resourceDownloadInfo = JsonUtils.fromJson(taskInfo.getExtra(), ResourceDownloadInfo.class);
            // A logo URL wins. Otherwise the resource id is parsed as a drawable resource id, and
            // a non-numeric id is printed and leaves the icon unchanged.
            if (!TextUtils.isEmpty(resourceDownloadInfo.getResourceLogo())) {
                ImageLoader.load2(getContext(), resourceDownloadInfo.getResourceLogo(), ivIcon);
            } else if (!TextUtils.isEmpty(resourceDownloadInfo.getResourceId())) {
                try {
                    ivIcon.setImageResource(Integer.valueOf(resourceDownloadInfo.getResourceId()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

        // Type 1 shows the tip badge and every other type hides it, which also clears a badge left
        // over from a task bound to this row earlier.
        if (taskInfo.getType() == 1) {
            iv_tip.setImageResource(R.drawable.common_icon_tips_mod);
            iv_tip.setVisibility(VISIBLE);
        } else {
            iv_tip.setVisibility(GONE);
        }

        tvTitle.setText(taskInfo.getTitle());
        // The action button's clicks go to this view's own click handling.
        btnAction.setOnClickListener(this);
    }

    @Override
    protected void updateView(DownloadTaskInfo taskInfo) {
        // A zero size gives 0 and avoids dividing by zero. With 500 of 2000 done, 500*100/2000
        // gives 25, because multiplying first keeps the result from rounding down to 0.
        int progress = (taskInfo.getSize() > 0 ? (int) (taskInfo.getDownloadSize() * 100 / taskInfo.getSize()) : 0);
        pbProgress.setProgress(progress);
        // Switches on the inherited status field rather than on taskInfo. Statuses not listed
        // leave the views as they were, and each listed case sets the progress bar and size-line
        // visibility itself.
        switch (status) {
            // Case 20 is the only one that shows the size line and uses the green color; the line
            // shows total and downloaded sizes as formatted file sizes.
            case 20:
                btnAction.setText(R.string.download_pause);
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.theme_green_color));
                tvCurrSize.setVisibility(VISIBLE);
                tvSpeed.setText(R.string.downloading);
                tvCurrSize.setText(getContext().getString(R.string.download_size_desc, Formatter.formatFileSize(getContext(),
                        taskInfo.getSize()),
                        Formatter.formatFileSize(getContext(), taskInfo.getDownloadSize())));
                break;
            // Cases 18 and 17 differ only in status text, and both offer pause.
            case 18:
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_start);
                btnAction.setText(R.string.download_pause);
                break;
            case 17:
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_wait);
                btnAction.setText(R.string.download_pause);
                break;
            // Case 19 is the one that offers resume.
            case 19:
                btnAction.setText(R.string.download_resume);
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_pause);
                break;
            // Cases 21 and 23 keep the bar visible and differ in status text and in a start versus
            // retry button.
            case 21:
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_cancel);
                btnAction.setText(R.string.download_start);
                break;
            case 23:
                pbProgress.setVisibility(View.VISIBLE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_fail);
                btnAction.setText(R.string.download_retry);
                break;
            case 22:
                // The finished label depends on the bound task's type: 2 gives install, 102 gives
                // downloaded, and any other type gives apply. This is the only case that hides the
                // progress bar.
                if (downloadTaskInfo.getType() == 2) {
                    btnAction.setText(R.string.download_opt_install);
                } else if (downloadTaskInfo.getType() == 102) {
                    btnAction.setText(R.string.download_opt_downloaded);
                } else {
                    btnAction.setText(R.string.download_opt_apply);

                }
                pbProgress.setVisibility(View.GONE);
                tvSpeed.setTextColor(getResources().getColor(R.color.c_75));
                tvCurrSize.setVisibility(GONE);
                tvSpeed.setText(R.string.download_status_complete);
                break;
        }
    }
}
