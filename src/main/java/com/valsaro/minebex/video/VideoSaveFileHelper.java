/*
 * Saves videos for BaseSaveFileHelper by downloading each url through VideoUtils under a fresh
 * timestamped file name, forwarding download progress to the listener set on it.
 */
package com.valsaro.minebex.video;

import android.content.Context;

import java.util.List;

public class VideoSaveFileHelper extends BaseSaveFileHelper {

    private VideoUtils.DownloadProgressListener progressListener;

    public VideoSaveFileHelper(Context context, List<String> saveFileList) {
        super(context, saveFileList);
    }

    protected VideoSaveFileHelper(Context context) {
        super(context);
    }

    @Override
    protected boolean saveFile(SaveFileModel saveFileModel) {
        if (null == saveFileModel) {
            return false;
        }
        return VideoUtils.downloadVideo(context, saveFileModel.url, notifyIfAllSaved(), progressListener);
    }

    public void setProgressListener(VideoUtils.DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Returns a new name per call, built from the current milliseconds.
     */
    private String notifyIfAllSaved() {
        return "bd_video_" + System.currentTimeMillis() + ".mp4";
    }

}
