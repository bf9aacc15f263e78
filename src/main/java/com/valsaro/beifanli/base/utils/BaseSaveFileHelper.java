package com.valsaro.beifanli.base.utils;

import android.content.Context;

import java.util.List;

/**
 * The app's name for the framework's file saver (com.valsaro.minebex.video.BaseSaveFileHelper):
 * saves a list of network files one after another, the saving itself done by the subclass's
 * saveFile; the listener hears onSaveStart, then one onSaveFinish with the overall result.
 */
public abstract class BaseSaveFileHelper extends com.valsaro.minebex.video.BaseSaveFileHelper {

    public interface SaveFileStateListener {

        void onSaveStart();

        void onSaveFinish(boolean success);
    }

    protected BaseSaveFileHelper(Context context) {
        super(context);
    }

    public BaseSaveFileHelper(Context context, List<String> urls) {
        super(context, urls);
    }

    public void setFileList(List<String> urls) {
        setFiles(urls);
    }

    public void setSaveFileStateListener(final SaveFileStateListener listener) {
        setSaveStateListener(listener == null ? null : new com.valsaro.minebex.video.BaseSaveFileHelper.SaveFileStateListener() {
            @Override
            public void onSaveStart() {
                listener.onSaveStart();
            }

            @Override
            public void onSaveFinished(boolean success) {
                listener.onSaveFinish(success);
            }
        });
    }

    public void execute() {
        startSaving();
    }
}
