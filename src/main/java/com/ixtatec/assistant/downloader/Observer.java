package com.ixtatec.assistant.downloader;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Callback set for one download task. Because it extends Serializable, an implementation's own
 * fields must be serializable too for it to be serialized.
 */
public interface Observer extends Serializable {

    /**
     * 获取当前下载任务的唯一id
     *
     * @return downloadId, 唯一性id
     */
    long getDownloadId();

    /**
     * 设置当前下载任务的唯一id
     * @param downloadId 任务id，唯一性
     */
    void setDownloadId(long downloadId);

    /**
     * 任务出错中断调用
     *
     * @param e      下载器中断异常
     * @param bundle data
     * @see DownloadException
     */
    void onFailed(DownloadException e, Bundle bundle);

    /**
     * 任务暂停
     *
     * @param bundle data
     */
    void onDownloadPaused(Bundle bundle);

    /**
     * 任务取消
     *
     * @param bundle data
     */
    void onDownloadCanceled(Bundle bundle);

    /**
     * 与服务器连接成功时回调
     *
     * @param length       文件长度
     * @param acceptRanges 是否支持分段下载
     * @param bundle       data
     */
    void onConnected(long length, boolean acceptRanges, Bundle bundle);

    /**
     * 准备连接服务器
     * @param bundle data
     */
    void onConnecting(Bundle bundle);

    /**
     * 进度回调
     *
     * @param bundle    data
     */
    void onProgress(long current, long finished, int total, Bundle bundle);

    /**
     * 任务开始时回调
     * @param extra  data
     */
    void onStarted(Bundle extra);

    /**
     * 任务完成时回调
     * @param extra data
     */
    void onCompleted(Bundle extra);

    /**
     * Interface fields are implicitly public static final, so these are shared constants.
     */
    String DOWNLOAD_CLIENT_EXTRA = "download_client_extra";
    String DOWNLOAD_EXTRA = "download_extra";
    /**
     * Default id value of -1L. It differs from the 0 that a new DownloadInfoModel starts with.
     */
    long defualtDownloadId = -1L;
}
