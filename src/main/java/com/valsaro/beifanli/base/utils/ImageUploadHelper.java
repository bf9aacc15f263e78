package com.valsaro.beifanli.base.utils;

import android.content.Context;

/**
 * The app screens' picture upload (avatar, profile): one picture at a time through the framework
 * uploader (com.valsaro.minebex.utils.ImageUploadHelper), the listener hearing start, the file's
 * url or the failure, and the end.
 */
public class ImageUploadHelper {

    public interface UploadListener {
        void onUploadStart();

        void onUploadSuccess(String filePath, String url);

        void onUploadFailed(String msg);

        void onUploadEnd();
    }

    private final com.valsaro.minebex.utils.ImageUploadHelper helper;
    private UploadListener listener;
    private String filePath;

    public ImageUploadHelper(Context context) {
        helper = new com.valsaro.minebex.utils.ImageUploadHelper(context);
        helper.setUploadListener(new com.valsaro.minebex.utils.ImageUploadHelper.UploadListener() {
            @Override
            public void onSuccess(String dir, String url) {
                if (listener != null) {
                    listener.onUploadSuccess(filePath, url);
                    listener.onUploadEnd();
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onUploadFailed(msg);
                    listener.onUploadEnd();
                }
            }
        });
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    /** isContent: the path is a content:// or file:// uri. */
    public void upload(String dir, String path, boolean isContent) {
        filePath = path;
        if (listener != null) {
            listener.onUploadStart();
        }
        helper.uploadFile(dir, path, isContent);
    }

    public void release() {
        listener = null;
        helper.release();
    }
}
