package com.download.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.download.DownloadManager;
import com.download.task.DownloadTaskInfo;


/**
 * A view bound to one DownloadManager task: it follows the task's changes while attached, keeps
 * the view status (17 waiting, 18 starting, 19 paused, 20 downloading, 21 cancelled, 22 finished,
 * 23 failed) and on click pauses, resumes or acts on the finished task.
 */
public abstract class DownloadBaseView extends FrameLayout implements View.OnClickListener,
        DownloadManager.DownloadListener {

    /**
     * View status for each stored status 1 to 7.
     */
    private static final int[] VIEW_STATUS = {17, 17, 18, 20, 19, 22, 21, 23};

    protected DownloadTaskInfo downloadTaskInfo;

    protected int status = 17;

    public DownloadBaseView(Context context) {
        super(context);
        initView();
    }

    public DownloadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DownloadBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the view's children.
     */
    protected abstract void initView();

    /**
     * Shows the task in its current status.
     */
    protected abstract void updateView(DownloadTaskInfo taskInfo);

    /**
     * A click on a finished task; subclasses open or apply what was downloaded.
     */
    protected void onCompleteClick() {
    }

    public void setDownloadInfo(DownloadTaskInfo taskInfo) {
        downloadTaskInfo = taskInfo;
        status = VIEW_STATUS[taskInfo.getStatus() >= 0 && taskInfo.getStatus() <= 7 ? taskInfo.getStatus() : 0];
        updateView(taskInfo);
    }

    @Override
    public void onDownloadChanged(DownloadTaskInfo info) {
        if (downloadTaskInfo != null && TextUtils.equals(info.getDownloadId(), downloadTaskInfo.getDownloadId())) {
            downloadTaskInfo.setStatus(info.getStatus());
            downloadTaskInfo.setSize(info.getSize());
            downloadTaskInfo.setDownloadSize(info.getDownloadSize());
            status = VIEW_STATUS[info.getStatus()];
            updateView(downloadTaskInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if (downloadTaskInfo == null) {
            return;
        }
        switch (status) {
            case 17:
            case 18:
            case 20:
                DownloadManager.getInstance().pause(downloadTaskInfo.getDownloadId());
                break;
            case 22:
                onCompleteClick();
                break;
            default:
                DownloadManager.getInstance().resume(downloadTaskInfo.getDownloadId());
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DownloadManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }
}
