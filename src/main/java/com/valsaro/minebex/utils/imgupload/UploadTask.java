/*
 * One file upload to object storage, off the main thread: ask the server for the service's
 * upload parameters (requestYunParams), upload the file with them (upload), then tell the
 * listener the stored file's path and URL (setSuccessFilePathAndUri) or the failure. Given a
 * context, a loading dialog shows meanwhile; given an index, the batch listener is told.
 */
package com.valsaro.minebex.utils.imgupload;

import android.content.Context;
import android.os.AsyncTask;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.views.LoadingDialog;

// Object parameters: ImageUploadHelper.executeTask starts tasks through the raw AsyncTask type,
// which hands doInBackground an Object[].
public abstract class UploadTask extends AsyncTask<Object, Void, Boolean> {

    protected static final String ERROR_PARAMS = "获取上传参数失败";
    protected static final String ERROR_UPLOAD = "上传失败，请重试";

    protected Context context;
    protected String baseDir;
    protected int width;
    protected int height;
    protected String fileExt;
    protected String localFilePath;
    protected ImageUploadHelper.UploadListener listener;
    protected int index = -1;
    protected ImageUploadHelper.UploadMutipleListener mutipleListener;

    /**
     * The service's answer to requestYunParams.
     */
    protected Object params;
    protected String successFilePath;
    protected String successFileUri;
    private String errorMessage;
    private LoadingDialog loadingDialog;

    public UploadTask(String baseDir, int width, int height, String fileExt, String localFilePath,
                      ImageUploadHelper.UploadListener listener) {
        this.baseDir = baseDir;
        this.width = width;
        this.height = height;
        this.fileExt = fileExt;
        this.localFilePath = localFilePath;
        this.listener = listener;
    }

    public UploadTask(Context context, String baseDir, int width, int height, String fileExt, String localFilePath,
                      ImageUploadHelper.UploadListener listener) {
        this(baseDir, width, height, fileExt, localFilePath, listener);
        this.context = context;
    }

    public UploadTask(String baseDir, int width, int height, String fileExt, String localFilePath, int index,
                      ImageUploadHelper.UploadMutipleListener mutipleListener) {
        this(baseDir, width, height, fileExt, localFilePath, (ImageUploadHelper.UploadListener) null);
        this.index = index;
        this.mutipleListener = mutipleListener;
    }

    /**
     * Blocking call for the service's upload parameters; null when they cannot be had.
     */
    protected abstract Object requestYunParams();

    protected abstract boolean upload(String file, Object params) throws Exception;

    /**
     * Reads the stored file's path and URL from params after a successful upload.
     */
    protected abstract void setSuccessFilePathAndUri();

    @Override
    protected void onPreExecute() {
        if (context != null) {
            try {
                loadingDialog = new LoadingDialog(context, R.style.LoadingDialogTheme, "");
                loadingDialog.show();
            } catch (Exception e) {
                loadingDialog = null;
            }
        }
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        try {
            params = requestYunParams();
            if (params == null) {
                errorMessage = ERROR_PARAMS;
                return false;
            }
            if (!upload(localFilePath, params)) {
                errorMessage = ERROR_UPLOAD;
                return false;
            }
            setSuccessFilePathAndUri();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = ERROR_UPLOAD;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
            loadingDialog = null;
        }
        boolean ok = success != null && success;
        if (mutipleListener != null) {
            if (ok) {
                mutipleListener.onSuccess(successFilePath, successFileUri, index);
            } else {
                mutipleListener.onError(errorMessage, index);
            }
        } else if (listener != null) {
            if (ok) {
                listener.onSuccess(successFilePath, successFileUri);
            } else {
                listener.onError(errorMessage);
            }
        }
    }
}
