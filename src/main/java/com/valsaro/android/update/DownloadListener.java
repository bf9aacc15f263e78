package com.valsaro.android.update;

/**
 * 下载状态监听：HBDownloadAgent 把下载服务的消息转给它。
 */
public interface DownloadListener {
    void onDownloadStart();

    /**
     * @param progress 0~100
     */
    void onDownloadProgress(int progress);

    /**
     * @param result 1 下载成功，0 下载失败
     */
    void onDownloadComplete(int result);
}
