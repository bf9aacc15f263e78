/*
 * Carries the inputs for one image upload, and the constructor used fixes uploadType. A context
 * gives UPLOAD_WITH_LOADING plus a LoadingDialog, no context gives UPLOAD_NORMAL, and an index
 * with a multiple-upload listener gives UPLOAD_MUTI. Fields a constructor does not set keep their
 * defaults of null or 0, and uploadType has no setter.
 */
package com.valsaro.minebex.utils.imgupload.upyun;

import android.content.Context;

import com.valsaro.minebex.base.R;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.views.LoadingDialog;

/**
 * upyun图片上传参数
 * 
 */
public class UploadParams {

    public Context context;
    public String baseDir;
    public int width;
    public int height;
    public String fileExt;
    public String localFilePath;
    public ImageUploadHelper.UploadListener uploadListener;
    public LoadingDialog loadingDialog;
    private UploadType uploadType;

    public int index;
    public ImageUploadHelper.UploadMutipleListener mutipleUploadListener;

    /**
     * Builds the LoadingDialog from context here, so context must be usable for a dialog when this
     * constructor runs.
     */
    public UploadParams(Context context, String baseDir, int width, int height, String fileExt,
                                               String localFilePath, ImageUploadHelper.UploadListener listener) {
        this.context = context;
        this.baseDir = baseDir;
        this.fileExt = fileExt;
        this.localFilePath = localFilePath;
        this.width = width;
        this.height = height;
        this.uploadListener = listener;
        loadingDialog = new LoadingDialog(context, R.style.LoadingDialogTheme, "");
        uploadType = UploadType.UPLOAD_WITH_LOADING;
    }

    /**
     * Leaves context and loadingDialog null.
     */
    public UploadParams(String baseDir, int width, int height, String fileExt,
                        String localFilePath, ImageUploadHelper.UploadListener listener) {
        this.baseDir = baseDir;
        this.fileExt = fileExt;
        this.localFilePath = localFilePath;
        this.width = width;
        this.height = height;
        this.uploadListener = listener;
        uploadType = UploadType.UPLOAD_NORMAL;
    }

    /**
     * Leaves uploadListener, context and loadingDialog null; index is stored for use with the
     * multiple-upload listener.
     */
    public UploadParams(String baseDir, int width, int height, String fileExt,
                        String localFilePath, int index, ImageUploadHelper.UploadMutipleListener listener) {
        this.baseDir = baseDir;
        this.fileExt = fileExt;
        this.localFilePath = localFilePath;
        this.width = width;
        this.height = height;
        this.index = index;
        this.mutipleUploadListener = listener;
        uploadType = UploadType.UPLOAD_MUTI;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public enum UploadType {
        UPLOAD_NORMAL, UPLOAD_WITH_LOADING, UPLOAD_MUTI;
    }
}
