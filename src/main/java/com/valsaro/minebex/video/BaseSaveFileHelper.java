/*
 * Saves a list of network files to local storage one after another, with the actual saving done by
 * a subclass's saveFile. setFiles turns the URLs into SaveFileModel entries, and startSaving fires
 * onSaveStart and queues one SaveFileTask per entry on a single background thread. Each task saves
 * its file and clears allSaved if that fails. It then marks the entry as executed and posts
 * notifyIfAllSaved to the UI thread. That check reports onSaveFinished only once every entry has
 * been marked, so the listener hears exactly one overall result.
 */
package com.valsaro.minebex.video;

import android.content.Context;

import com.valsaro.minebex.AppGlobals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 依次下载所有的网络文件到本地
 */
public abstract class BaseSaveFileHelper {

        /**
         * 文件保存状态监听器。
         */
        public interface SaveFileStateListener {

                void onSaveStart();

                void onSaveFinished(boolean success);
        }

        /**
         * Runs on the executor thread. It marks its entry as executed whether or not saveFile
         * succeeded, so failed files still count toward completion.
         */
        private class SaveFileTask implements Runnable {

                private SaveFileModel model;

                SaveFileTask(SaveFileModel model) {
                        this.model = model;
                }

                @Override
                public void run() {
                        boolean result = saveFile(model);
                        // allSaved only ever moves from true to false here, so a single failed
                        // file makes the final report false.
                        if (result == false) {
                                allSaved = false;
                        }
                        updateImgSaveState(model);
                        // The completion check is posted to the UI thread of the activity returned
                        // by AppGlobals.getTopActivity(), so listener callbacks arrive there.
                        AppGlobals.getTopActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        notifyIfAllSaved();
                                }
                        });
                }
        }

        private static final Object LOCK = new Object();

        protected Context context;
        private List<SaveFileModel> fileModels = new ArrayList<>();
        protected boolean allSaved = true;
        private boolean finishReported = false;
        private static final int MAX_THREADS = 5;
        private ExecutorService executor;
        private SaveFileStateListener listener;

        protected BaseSaveFileHelper(Context context) {
                this.context = context;
                // A single-thread executor runs the queued tasks one at a time, in the order
                // startSaving submitted them.
                executor = Executors.newSingleThreadExecutor();
        }

        public void setFiles(List<String> imgUrls) {
                fileModels.clear();
                if (imgUrls != null && !imgUrls.isEmpty()) {
                        for (String url : imgUrls) {
                                //兼容以//开头的不规范url
                                if (url.startsWith("//") && !url.startsWith("///")) {
                                        url = "http:" + url;
                                }
                                SaveFileModel fileModel = new SaveFileModel(url);
                                fileModels.add(fileModel);
                        }
                }
        }

        public BaseSaveFileHelper(Context context, List<String> imgUrls) {
                this(context);
                setFiles(imgUrls);
        }

        public void setSaveStateListener(SaveFileStateListener listener) {
                this.listener = listener;
        }

        /**
         * Every finished task calls this. It returns early while any entry is still unexecuted, so
         * only the call after the last task reaches the listener.
         */
        private void notifyIfAllSaved() {
                synchronized (LOCK) {
                        for (SaveFileModel model : fileModels) {
                                if (!model.isSaveImgTaskExecuted) {
                                        return;
                                }
                        }
                        if (finishReported) {
                                return;
                        }
                        finishReported = true;
                        if (listener != null) {
                                listener.onSaveFinished(allSaved);
                        }
                }
        }

        protected void updateImgSaveState(SaveFileModel model) {
                if (model != null) {
                        model.isSaveImgTaskExecuted = true;
                }
        }

        protected abstract boolean saveFile(SaveFileModel model);

        public void startSaving() {
                saveAll();
        }

        private void saveAll() {
                // With no files, failure is reported at once and onSaveStart is never called.
                if (fileModels == null || fileModels.isEmpty()) {
                        if (listener != null) {
                                listener.onSaveFinished(false);
                        }
                        return;
                }

                synchronized (LOCK) {
                        allSaved = true;
                        finishReported = false;
                }
                if (listener != null) {
                        listener.onSaveStart();
                }
                for (SaveFileModel model : fileModels) {
                        if (model != null) {
                                executor.execute(new SaveFileTask(model));
                        }
                }
        }
}
