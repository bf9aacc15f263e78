/*
 * Decodes, downsamples, rotates and re-saves images before handing them to an upload task chosen
 * for the target directory. Videos and other files are passed through without decoding. Every path
 * builds an UploadParams, asks the shared uploadTaskFactory for a task and runs it with
 * executeTask on the AsyncTask thread pool. Results come back through UploadListener, or through
 * UploadMutipleListener with the item index for batches. Static entry points need no instance,
 * while instance methods use the stored context, the replaceable uploadListener and an optional
 * one-shot bitmapHandler. Image paths share a downsample-to-480x800, EXIF-rotate, save-as-JPEG
 * step, and the temporary file from that step is what gets uploaded.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.utils.imgupload.BitmapWrapper;
import com.valsaro.minebex.utils.imgupload.IBitmapHandlerAction;
import com.valsaro.minebex.utils.imgupload.UploadInfo;
import com.valsaro.minebex.utils.imgupload.UploadTask;
import com.valsaro.minebex.utils.imgupload.UploadTaskFactory;
import com.valsaro.minebex.utils.imgupload.aliyun.AliyunUploadTask;
import com.valsaro.minebex.utils.imgupload.txyun.TxyunUploadTask;
import com.valsaro.minebex.utils.imgupload.upyun.UpyunUploadTask;
import com.valsaro.minebex.utils.imgupload.upyun.UploadParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Generic in T so subclasses and custom bitmap handlers can carry their own UploadInfo subtype
 * through process.
 */
public class ImageUploadHelper<T extends UploadInfo> implements IBitmapHandlerAction {

    /**
     * These bounds go to CommonUtils.calculateInSampleSize, so decoded bitmaps are downsampled
     * relative to a 480x800 box before they are saved.
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    /**
     * Used both in temporary file names and as fileExt in UploadParams; uploadWithExtAndDir
     * compares against it to decide whether to read image bounds.
     */
    private static final String JPG_EXTENSION = ".jpg";

    /**
     * Shared by every upload path. The channel comes from HBConfigManager keyed by the upload's
     * baseDir, so different directories can go to different task classes. Any value other than
     * "oss" or "uss", including "cos", yields a TxyunUploadTask.
     */
    protected static final UploadTaskFactory uploadTaskFactory = new UploadTaskFactory() {
        @Override
        public UploadTask createTask(UploadParams uploadParams) {
            String channel = HBConfigManager.getInstance().getImgUploadChannel(uploadParams.baseDir);
            switch (channel) {
                case "oss":
                    return createAliyunTask(uploadParams);
                case "uss":
                    return createUpyunTask(uploadParams);
                case "cos":
                    return createTxyunTask(uploadParams);
                default:
                    return createTxyunTask(uploadParams);
            }
        }
    };

    /**
     * Used for content URI reads in decodeAndSave and passed to tasks built with
     * UPLOAD_WITH_LOADING; release() clears it.
     */
    protected Context context;
    /**
     * Optional one-shot replacement for decodeAndSave: process(T) uses it for one upload and then
     * sets it back to null.
     */
    protected IBitmapHandlerAction<T> bitmapHandler;


    public ImageUploadHelper(Context context) {
        this.context = context;
    }

    /**
     * A null listener leaves the default toast listener in place.
     */
    public ImageUploadHelper(Context context, UploadListener uploadListener) {
        this.context = context;
        if (uploadListener != null) {
            this.uploadListener = uploadListener;
        }
    }

    /**
     * All three create*Task builders follow one pattern. UPLOAD_WITH_LOADING passes the context,
     * UPLOAD_MUTI passes the index and the multiple-item listener, and any other type uses the
     * plain single listener without a context.
     */
    private static UploadTask createTxyunTask(UploadParams uploadParams) {
        if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_WITH_LOADING) {
            return new TxyunUploadTask(uploadParams.context, uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        } else if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_MUTI){
            return new TxyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.index, uploadParams.mutipleUploadListener);
        } else {
            return new TxyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        }
    }

    private static UploadTask createAliyunTask(UploadParams uploadParams) {
        if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_WITH_LOADING) {
            return new AliyunUploadTask(uploadParams.context, uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        } else if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_MUTI){
            return new AliyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.index, uploadParams.mutipleUploadListener);
        } else {
            return new AliyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        }
    }

    private static UploadTask createUpyunTask(UploadParams uploadParams) {
        if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_WITH_LOADING) {
            return new UpyunUploadTask(uploadParams.context, uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        } else if (uploadParams.getUploadType() == UploadParams.UploadType.UPLOAD_MUTI){
            return new UpyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.index, uploadParams.mutipleUploadListener);
        } else {
            return new UpyunUploadTask(uploadParams.baseDir, uploadParams.width, uploadParams.height,
                    uploadParams.fileExt, uploadParams.localFilePath, uploadParams.uploadListener);
        }
    }

    /**
     * 上传监听器
     */
    public interface UploadListener {
        void onSuccess(String dir, String url);

        void onError(String msg);
    }

    /**
     * Default listener used when none is supplied; it only shows short toasts for success and for
     * the error message.
     */
    protected UploadListener uploadListener = new UploadListener() {
        @Override
        public void onSuccess(String dir, String url) {
            ToastUtils.showShort("上传图片成功");
        }

        @Override
        public void onError(String msg) {
            ToastUtils.showShort(msg);
        }
    };

    /**
     * Batch counterpart of UploadListener, where index is the position of the path in the list
     * given to uploadListToDir.
     */
    public interface UploadMutipleListener {
        void onSuccess(String dir, String url, int index);

        void onError(String msg, int index);
    }

    /**
     * 设置自定义的上传监听器
     */
    public void setUploadListener(UploadListener uploadListener) {
        if (uploadListener != null) this.uploadListener = uploadListener;
    }

    /**
     * uploadTrade and uploadBbAvatar go through uploadFile and the instance decode path, where
     * enabled means the path is a content or file URI. The upload methods below them use the
     * static uploadToDir with this instance's listener.
     */
    public void uploadTrade(String path, boolean enabled) {
        uploadFile("trade", path, enabled);
    }

    public void uploadBbAvatar(String path, boolean enabled) {
        uploadFile("bbavatar", path, enabled);
    }

    public void uploadC2c(String path) {
        uploadToDir(path, uploadListener, "bbc2c");
    }

    public void uploadForum(String path) {
        uploadToDir(path, uploadListener, "bbforum");
    }


    public void uploadItem(String path) {
        uploadToDir(path, uploadListener, "bbitem");
    }


    public void uploadIm(String path) {
        uploadToDir(path, uploadListener, "bbim");
    }

    /**
     * im图片上传
     */
    public static void uploadImDefault(String path, UploadListener listener) {
        uploadToDir(path, listener, "bbim");
    }

    public static void uploadC2cDefault(String path, UploadListener listener) {
        uploadToDir(path, listener, "bbc2c");
    }

    public static void uploadHybrid(String path, UploadListener listener) {
        uploadToDir(path, listener, "bbhybrid");
    }

    /**
     * Each path is uploaded on its own with the same listener, and UploadListener carries no
     * index, so callbacks cannot be matched to items; uploadListMulti gives indexed callbacks.
     */
    public static void uploadList(List<String> list, UploadListener listener) {
        int index = 0;
        for (String path : list) {
            uploadSingle(path, listener, "bbc2c", index + "_list_upload");
            index++;
        }
    }

    public static void uploadListMulti(List<String> list, UploadMutipleListener listener) {
        uploadListToDir(list, listener, "bbc2c");
    }


    /**
     * An empty dir makes this a silent no-op, and the listener is not called.
     */
    public static void uploadToDir(String path, UploadListener listener, String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        uploadSingle(path, listener, dir);
    }

    public static void uploadListToDir(List<String> list, UploadMutipleListener listener, String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        // The index goes into the temporary file name and into every callback. For
        // ["a.jpg","b.jpg"] the files are 0_upload.jpg and 1_upload.jpg under Consts.tmpDirPath,
        // and the callbacks report 0 and 1.
        int index = 0;
        for (String path : list) {
            uploadIndexed(path, dir, listener, index);
            index++;
        }
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth/outHeight, so a
     * sample size can be chosen without allocating pixels; the second pass decodes the downsampled
     * bitmap.
     */
    private static void uploadIndexed(String path, String dir, UploadMutipleListener uploadMultipleListener, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = CommonUtils.calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        // Rotation uses the top activity as its context because this static path has none of its
        // own.
        final Bitmap bitmap = ExifRotationUtils.rotateBitmapByPath(AppGlobals.getTopActivity(), src, path);
        UploadTask task = null;
        // If saving fails, for example because decoding returned null, the original file is
        // uploaded instead, with the dimensions taken from the options.
        if (ImageUploadHelper.saveBitmap(bitmap, Consts.tmpDirPath + index + "_upload" + ImageUploadHelper.JPG_EXTENSION)) {
            task = uploadTaskFactory.createTask(new UploadParams(dir, bitmap.getWidth(), bitmap.getHeight(), ImageUploadHelper.JPG_EXTENSION, Consts.tmpDirPath + index + "_upload" + ImageUploadHelper.JPG_EXTENSION, index, uploadMultipleListener));
        } else {
            task = uploadTaskFactory.createTask(new UploadParams(dir, options.outWidth, options.outHeight, ImageUploadHelper.JPG_EXTENSION, path, index, uploadMultipleListener));
        }
        // The bitmap can be recycled before the task runs because the task is given a file path,
        // not the bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (task != null) {
            ImageUploadHelper.executeTask(task);
        }
    }

    /**
     * Same decode, rotate and save steps as uploadIndexed, but with the single-item listener and
     * the fixed temporary name upload.jpg.
     */
    private static void uploadSingle(String path, UploadListener listener, String dir) {
        uploadSingle(path, listener, dir, "upload");
    }

    private static void uploadSingle(String path, UploadListener listener, String dir, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = CommonUtils.calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        final Bitmap bitmap = ExifRotationUtils.rotateBitmapByPath(AppGlobals.getTopActivity(), src, path);
        UploadTask task = null;
        if (ImageUploadHelper.saveBitmap(bitmap, Consts.tmpDirPath + name + ImageUploadHelper.JPG_EXTENSION)) {
            task = uploadTaskFactory.createTask(new UploadParams(dir, bitmap.getWidth(), bitmap.getHeight(), ImageUploadHelper.JPG_EXTENSION, Consts.tmpDirPath + name + ImageUploadHelper.JPG_EXTENSION, listener));
        } else {
            task = uploadTaskFactory.createTask(new UploadParams(dir, options.outWidth, options.outHeight, ImageUploadHelper.JPG_EXTENSION, path, listener));
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (task != null) {
            ImageUploadHelper.executeTask(task);
        }
    }


    /**
     * 上传文件
     *
     * @param baseDir   子目录
     * @param filePath  文件路径
     * @param isContent 是否是URI(content://, file://)
     */
    public void uploadFile(String baseDir, String filePath, boolean isContent) {
        // The UploadInfo carries the request into process, and its enabled flag selects the
        // content-resolver branch in decodeAndSave.
        T t = (T) new UploadInfo();
        t.setBaseDir(baseDir);
        t.setFilePath(filePath);
        t.setEnabled(isContent);
        process(t);
    }


    /**
     * IBitmapHandlerAction entry point: this helper can itself act as a handler by delegating to
     * decodeAndSave.
     */
    @Override
    public BitmapWrapper process(Object param) {
        return decodeAndSave((UploadInfo) param);
    }

    /**
     * Uses bitmapHandler if one is set, otherwise decodeAndSave. Nothing is uploaded when the
     * wrapper or its bitmap is null, and decodeAndSave has already reported such failures to
     * uploadListener.
     */
    protected void process(T t) {
        BitmapWrapper wrapper = null;
        if (bitmapHandler != null) {
            wrapper = bitmapHandler.process(t);
        } else {
            wrapper = decodeAndSave(t);
        }
        // Cleared even when processing failed, so a handler set for one upload never affects the
        // next.
        bitmapHandler = null;
        if (wrapper != null && wrapper.bitmap != null) {
            uploadResult(t.getBaseDir(), wrapper);
        }
    }

    /**
     * Uploads the fixed temporary upload.jpg, which decodeAndSave writes just before, and reports
     * the bitmap's width and height after rotation.
     */
    protected void uploadResult(String dir, BitmapWrapper wrapper) {
        UploadTask task = uploadTaskFactory.createTask(
                new UploadParams(context, dir, wrapper.bitmap.getWidth(), wrapper.bitmap.getHeight(), JPG_EXTENSION, Consts.tmpDirPath + "upload" + JPG_EXTENSION, uploadListener));
        executeTask(task);
    }

    /**
     * 上传文件
     */
    public static void uploadWithExt(String path, String ext, UploadListener listener) {
        uploadWithExtAndDir(path, ext, "bbfinance", listener);
    }


    /**
     * Non-image files skip decoding, so width and height stay 1 unless ext is .jpg. An empty ext
     * is treated as .jpg and gets its real bounds from a bounds-only decode, while ".png" keeps
     * 1x1.
     */
    public static void uploadWithExtAndDir(String path, String ext, String dir, UploadListener listener) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dir))
            return;
        int width = 1;
        int height = 1;
        if (TextUtils.isEmpty(ext)) {
            ext = JPG_EXTENSION;
        }
        if (TextUtils.equals(ext, JPG_EXTENSION)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        UploadTask task = uploadTaskFactory.createTask(new UploadParams(dir, width, height, ext, path, listener));
        executeTask(task);
    }


    /**
     * Reads the video size from metadata. If the retriever rejects the path, width and height stay
     * 0 and the upload still runs.
     */
    public void uploadVideo(String dir, String videoPath, UploadListener listener) {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String rotate = "";
            // The rotation key needs API 17; on older devices rotate stays empty and no swap
            // happens.
            if (Build.VERSION.SDK_INT >= 17) {
                rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
            width = CommonUtils.parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = CommonUtils.parseIntSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // A 90 or 270 degree rotation swaps the stored size, so a 1920x1080 stream with
            // rotation 90 is reported as 1080x1920.
            if (TextUtils.equals(rotate, "270") || TextUtils.equals(rotate, "90")) {
                int tmp = width;
                width = height;
                height = tmp;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UploadTask task = uploadTaskFactory.createTask(new UploadParams(context, dir, width, height, ".mp4", videoPath, listener));
        executeTask(task);
    }

    /**
     * 执行上传任务
     */
    public static void executeTask(AsyncTask as) {
        // THREAD_POOL_EXECUTOR lets several uploads run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        as.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 销毁
     */
    public void release() {
        // Instance paths that read context, such as decodeAndSave with content URIs, uploadResult
        // and uploadVideo, should not run after this.
        context = null;
    }

    /**
     * 图片存JPEG存入文件中
     *
     * @return 保存成功返回true
     */
    protected static boolean saveBitmap(Bitmap bitmap, String path) {
        return ImageUploadHelper.saveBitmapAs(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 存入文件中
     *
     * @param format 保存格式
     * @return 保存成功返回true
     */
    protected static boolean saveBitmapAs(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        // Quality 100 is the highest compression quality; for JPEG it keeps the most detail and
        // gives the largest file.
        return ImageUploadHelper.saveBitmapWithQuality(bitmap, path, format, 100);
    }

    /**
     * @param format  图片格式
     * @param quality 图片质量 0-100
     */
    protected static boolean saveBitmapWithQuality(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        // A null bitmap, as from a failed decode, counts as a failed save so that callers fall
        // back or stop.
        if (null == bitmap) {
            return false;
        }

        // Parent directories are created on demand before the file is opened.
        if (path.contains(File.separator)) {
            File dir = new File(path.substring(0, path.lastIndexOf(File.separator)));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        FileOutputStream fos = null;
        try {
            // Open or write errors return false, and the stream is closed in finally in every
            // case.
            fos = new FileOutputStream(path);
            bitmap.compress(format, quality, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return true;
    }

    /**
     * Defaults to true when HBConfigManager has no instance.
     */
    public static boolean isUploadEnabled(){
        if(HBConfigManager.getInstance() != null){
            return HBConfigManager.getInstance().isUpyunUploadHttpEnable();
        }
        return true;
    }

    private Bitmap decodeUri(String uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 按480x800采样解码图片，旋转后存入临时文件
     */
    public BitmapWrapper decodeAndSave(UploadInfo t) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options optionsWH = new BitmapFactory.Options();
            optionsWH.inJustDecodeBounds = true;
            if (t.isEnabled()) {
                // The stream from the bounds pass is consumed, so the second pass opens a fresh
                // one.
                decodeUri(t.getFilePath(), optionsWH);
            } else {
                BitmapFactory.decodeFile(t.getFilePath(), optionsWH);
            }
            optionsWH.inSampleSize = CommonUtils.calculateInSampleSize(optionsWH, MAX_WIDTH, MAX_HEIGHT);
            optionsWH.inJustDecodeBounds = false;
            if (t.isEnabled()) {
                // EXIF rotation is read through the URI or the path, matching how the pixels were
                // read.
                Bitmap src = decodeUri(t.getFilePath(), optionsWH);
                bitmap = ExifRotationUtils.rotateBitmapByUri(context, src, t.getFilePath());
            } else {
                Bitmap src = BitmapFactory.decodeFile(t.getFilePath(), optionsWH);
                bitmap = ExifRotationUtils.rotateBitmapByPath(context, src, t.getFilePath());
            }
        } catch (FileNotFoundException e) {
            // A missing file or URI returns null, which stops process from uploading.
            e.printStackTrace();
            uploadListener.onError("读取图片失败");
            ToastUtils.showShort("读取图片失败");
            return null;
        }
        // The saved temporary file is what uploadResult uploads; a null bitmap or a write error
        // ends the upload here.
        if (!ImageUploadHelper.saveBitmap(bitmap, Consts.tmpDirPath + "upload" + JPG_EXTENSION)) {
            uploadListener.onError("保存图片失败");
            ToastUtils.showShort("保存图片失败");
            return null;
        }
        return new BitmapWrapper(bitmap);
    }
}
