package com.download.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.download.DownloadManager;
import com.download.task.DownloadTaskInfo;
import com.ixtatec.assistant.DownloadDao;
import com.ixtatec.assistant.sdk.R;

/**
 * A button that downloads one app or file through DownloadManager: the first click adds the task,
 * later clicks pause or resume it, and a click on the finished task hands it to the caller's
 * OnInstallListener. Shows the task's state and progress.
 */
public class DownloadButton extends DownloadBaseView {

    /**
     * Told when the finished download is clicked.
     */
    public interface OnInstallListener {
        void onInstall();
    }

    /**
     * View status of a task that is not stored yet.
     */
    private static final int NOT_ADDED = 0;

    private TextView textView;
    private OnInstallListener onInstallListener;
    private View.OnClickListener extraClickListener;

    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        textView = new TextView(getContext());
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.community_selector_magic_tool_btn);
        textView.setTextColor(getResources().getColor(R.color.c_fff));
        textView.setText(R.string.download_start);
        textView.setDuplicateParentStateEnabled(true);
        addView(textView);
        super.setOnClickListener(this);
    }

    /**
     * Binds the button to the task with this id: the stored one when there is one, else a new
     * task of the given type, title, URL and extra JSON that the first click adds.
     */
    public void setDownloadInfo(String downloadId, String title, int type, String url, String extra,
                                OnInstallListener listener) {
        onInstallListener = listener;
        DownloadTaskInfo stored = DownloadDao.getTaskById(getContext(), downloadId);
        if (stored != null) {
            setDownloadInfo(stored);
            return;
        }
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.setDownloadId(downloadId);
        info.setTitle(title);
        info.setType(type);
        info.setUrl(url);
        info.setExtra(extra);
        downloadTaskInfo = info;
        status = NOT_ADDED;
        updateView(info);
    }

    /**
     * A listener set from outside runs after the button's own download action.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        extraClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (downloadTaskInfo != null && status == NOT_ADDED) {
            DownloadManager.getInstance().addTask(downloadTaskInfo);
        } else {
            super.onClick(v);
        }
        if (extraClickListener != null) {
            extraClickListener.onClick(v);
        }
    }

    @Override
    protected void onCompleteClick() {
        if (onInstallListener != null) {
            onInstallListener.onInstall();
        }
    }

    @Override
    protected void updateView(DownloadTaskInfo taskInfo) {
        switch (status) {
            case 17:
                textView.setText(R.string.download_status_wait);
                break;
            case 18:
                textView.setText(R.string.download_status_start);
                break;
            case 20:
                textView.setText((taskInfo.getSize() > 0 ? taskInfo.getDownloadSize() * 100 / taskInfo.getSize() : 0) + "%");
                break;
            case 19:
                textView.setText(R.string.download_resume);
                break;
            case 23:
                textView.setText(R.string.download_retry);
                break;
            case 22:
                textView.setText(R.string.download_opt_install);
                break;
            default:
                textView.setText(R.string.download_start);
                break;
        }
    }
}
