/*
 * Uploads a local image or video to UpYun storage and reports start, progress, success, cancel and
 * error to one UploadListener. startUpload runs synchronously on the caller's thread. It checks
 * the file, fetches signed upload parameters from the app's API, then either posts the whole file
 * in one form request or, for videos above the block threshold, opens a block session, sends each
 * pending block and asks the server to merge them. Videos are finally registered with the app's
 * API to obtain an id. canceled, retryCount and uploadResult are shared by every step of an upload
 * and reset only at its start.
 */
package com.valsaro.minebex.upload;

import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.upload.exception.CanceledException;
import com.valsaro.minebex.upload.exception.RespException;
import com.valsaro.minebex.upload.exception.UpYunException;
import com.valsaro.minebex.upload.listener.UploadListener;
import com.valsaro.minebex.upload.model.NotifyModel;
import com.valsaro.minebex.upload.model.UploadResult;
import com.valsaro.minebex.upload.model.UpyunParam;
import com.valsaro.minebex.upload.net.progress.UploadProgressListener;
import com.valsaro.minebex.upload.request.UpyunImageParamGetRequest;
import com.valsaro.minebex.upload.request.UpyunVideoNotifyRequest;
import com.valsaro.minebex.upload.request.UpyunVideoParamGetRequest;
import com.valsaro.minebex.upload.util.UploadConfig;
import com.valsaro.minebex.upload.util.UploadUtil;
import com.valsaro.minebex.upload.upyun.UpyunHttpClient;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.NetUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpyunUploader {

    /**
     * TYPE_VIDEO means chunked block upload and TYPE_BLOCK a single form post of the whole video.
     * uploadVideo starts as TYPE_BLOCK, and startUpload picks one of the two by file size.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_BLOCK = 2;
    private static final int TYPE_IMAGE = 0;

    private String localPath;
    private UploadListener listener;
    private volatile boolean canceled = false;
    private UpyunParam upyunParam;
    private BaseApiRequest currentRequest;
    private String uploadPath;
    private RandomAccessFile fileAccess;
    private int totalBlockNum;
    /**
     * Block numbers (positions in the file) the server still lacks, in ascending order.
     * uploadBlock walks this array by position, not by block number.
     */
    private int[] pendingBlockIndexes;
    private String saveToken;
    private UploadResult uploadResult;
    private String tokenSecret;
    private int uploadType = TYPE_IMAGE;
    /**
     * Counts failures across the whole upload, not per request. It is reset only at the start, so
     * all steps together get at most two retries.
     */
    private int retryCount = 0;

    // business type sent with the video notify request
    private static String businessType = "yuerbao";

    /**
     * The value is static, so a change applies to the later video notify requests of every
     * uploader.
     */
    public static void setBusinessType(String type) {
        businessType = type;
    }

    // 上传图片
    public void upload(String bucketType, String path, UploadListener uploadListener) {
        startUpload(bucketType, path, uploadListener, TYPE_IMAGE);
    }

    // 上传视频
    public void uploadVideo(String bucketType, String path, UploadListener uploadListener) {
        startUpload(bucketType, path, uploadListener, TYPE_BLOCK);
    }

    /**
     * Only the in-flight app API request can be stopped here. UpYun HTTP posts run to completion,
     * and the upload stops at the next canceled check between steps. onCancel is sent immediately,
     * before the running upload notices.
     */
    public void cancel() {
        canceled = true;
        if (currentRequest != null && !currentRequest.isFinish()) {
            currentRequest.finish();
        }
        notifyCancel();
    }

    /**
     * reset runs first so that cancel then sets canceled back to true, and the listener still
     * receives onCancel before it is cleared.
     */
    public void release() {
        reset();
        cancel();
        listener = null;
    }

    private void reset() {
        pendingBlockIndexes = null;
        retryCount = 0;
        canceled = false;
    }

    private void startUpload(String bucketType, String path, UploadListener uploadListener, int uploadType) {
        try {
            reset();
            localPath = path;
            uploadPath = path;
            listener = uploadListener;
            this.uploadType = uploadType;
            // A null listener throws into the catch below, where it is swallowed because every
            // notify method skips a null listener.
            if (listener == null) {
                throw new IllegalArgumentException("mUploadListener is null");
            }
            notifyStart();

            if (!NetUtils.isNetworkConnected(AppGlobals.getApplication())) {
                throw new IllegalStateException("网络连接异常");
            }

            if (TextUtils.isEmpty(path)) {
                throw new FileNotFoundException("上传文件路径为空");
            }

            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException("文件不存在");
            }

            // Progress values are fractions from 0 to 1, not percentages.
            notifyProgress(0);

            if(uploadType == TYPE_IMAGE) {
                uploadPath = UploadUtil.compressImage(localPath);
            } else {
                // this.uploadType is the field, while the parameter keeps the caller's type. Files
                // above the threshold switch to chunked TYPE_VIDEO, and smaller ones stay
                // TYPE_BLOCK and take the single-post path below.
                this.uploadType = file.length() > UploadConfig.BLOCK_UPLOAD_THRESHOLD?TYPE_VIDEO:TYPE_BLOCK;
            }

            // requestUpyunParam reads the field just set, so it must run after the type choice
            // above.
            upyunParam = requestUpyunParam(bucketType, uploadPath);
            if(this.uploadType == TYPE_IMAGE || this.uploadType == TYPE_BLOCK) {
                uploadImage();
            } else {
                fileAccess = new RandomAccessFile(file, "r");
                try {
                    totalBlockNum = UploadUtil.getBlockCount(file, UploadConfig.BLOCK_SIZE);
                    initVideoUpload();
                } finally {
                    fileAccess.close();
                }
            }

            if(uploadResult != null) {
                uploadResult.mShortUrl = upyunParam.file;
                uploadResult.mLocalPath = localPath;
                uploadResult.mRemoteUrl = upyunParam.uri;

                // This compares the parameter, so the original request kind decides between the
                // image and the video ending.
                if(uploadType == TYPE_IMAGE) {
                    // Only the compressed copy is removed. When compressImage returns a path
                    // without that marker, the caller's file is left alone.
                    if(uploadPath.contains("compress_small_")) {
                        new File(uploadPath).delete();
                    }
                    notifySuccess(uploadResult);
                } else if(uploadType == TYPE_BLOCK || this.uploadType == TYPE_VIDEO) {
                    uploadResult.mId = bindVideo();
                    notifySuccess(uploadResult);
                }
            }

        } catch (CanceledException e) {
            e.printStackTrace();
            // cancel() has already sent onCancel to the listener.
        } catch (Exception e) {
            e.printStackTrace();
            // Errors raised after cancel, such as from the finished API request, are suppressed.
            if (!canceled) {
                notifyError(e);
            }
        }
    }

    private void notifyError(Exception e) {
        if(e != null) {
            e.printStackTrace();
        }

        // onError is delivered before any filtering, including for cancellation and offline
        // failures.
        if (listener != null) {
            listener.onError(e);
        }

        if(e instanceof CanceledException) {
            return;
        }

        if(!NetUtils.isNetworkConnected(AppGlobals.getApplication())) {
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
    }

    private void notifySuccess(UploadResult uploadResult) {
        if (listener != null) {
            listener.onSuccess(uploadResult);
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void notifyProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    // 获取上传配置
    public UpyunParam requestUpyunParam(String bucketType, String path) throws Exception {
        if (canceled) {
            throw new CanceledException("upload cancel");
        }
        // TYPE_BLOCK and TYPE_VIDEO both use the video request and pass the chosen type along.
        if (uploadType == TYPE_IMAGE) {
            currentRequest = new UpyunImageParamGetRequest(bucketType, path);
        } else {
            currentRequest = new UpyunVideoParamGetRequest(bucketType, path, uploadType);
        }
        UpyunParam upyunParam = (UpyunParam) currentRequest.execute();
        // A response without a bucket counts as failure, since every UpYun URL below is built from
        // it.
        if (upyunParam == null || TextUtils.isEmpty(upyunParam.bucket)) {
            throw new IllegalStateException("又拍云参数获取失败");
        }
        return upyunParam;
    }

    public void uploadImage() throws CanceledException, IOException, RespException, IllegalStateException {
        if (canceled) {
            throw new CanceledException("upload cancel");
        }
        File file = new File(uploadPath);
        String filepath = "https://v0.api.upyun.com/" + upyunParam.bucket + "/";
        try {
            UpyunHttpClient client = new UpyunHttpClient();
            String result = client.uploadFile(file, filepath, upyunParam.policy,
                    upyunParam.sign, new UploadProgressListener() {
                        @Override
                        public void onProgress(long transferredBytes, long totalBytes) {
                            if (!canceled) {
                                // Integer division first truncates to a whole percent, then scales
                                // to 0..1. For example, 512 of 1024 bytes gives 51200 / 1024 = 50,
                                // reported as 0.5.
                                float progress = transferredBytes * 100 / totalBytes / 100f;
                                notifyProgress(progress);
                            }
                        }
                    });
            uploadResult = GsonUtils.fromJsonSafe(result, UploadResult.class);
            if (uploadResult == null) {
                throw new IllegalStateException("mergeRequest失败");
            }
        } catch (IOException | RespException e) {
            // Network errors and 5xx responses are retried by recursion until retryCount exceeds
            // 2, and any other HTTP status is rethrown at once. For example, three 503s in a row
            // raise the count to 1, 2 and 3, and the third is thrown.
            if ((++retryCount > 2) || (e instanceof RespException && ((RespException) e).code() / 100 != 5)) {
                throw e;
            }
            uploadImage();
        }
    }

    //初始化又拍云表单，并做校验
    private void initVideoUpload() throws CanceledException, IOException, RespException {
        if (canceled) {
            throw new CanceledException("upload cancel");
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("policy", upyunParam.policy);
        params.put("signature", upyunParam.sign);

        try {
            String filepath = "https://m0.api.upyun.com/" + upyunParam.bucket + "/";
            UpyunHttpClient client = new UpyunHttpClient();
            String result = client.postForm(filepath, params);
            // The session response holds the save token and token secret that sign every later
            // block and merge request. It also holds a status array with one entry per block,
            // where 0 means not yet stored.
            JSONObject jsonObject = new JSONObject(result);
            saveToken = jsonObject.optString("save_token");
            tokenSecret = jsonObject.optString("token_secret");
            JSONArray status = jsonObject.getJSONArray("status");
            pendingBlockIndexes = getPendingBlocks(status);
            if (pendingBlockIndexes.length == 0) {
                //视频已经上传过一次、覆盖再传保护
                mergeBlocks();
            } else {
                uploadBlock(0);
            }
        } catch (IOException | RespException e) {
            if ((++retryCount > 2) || (e instanceof RespException && ((RespException) e).code() / 100 != 5)) {
                throw e;
            }
            initVideoUpload();
        } catch (JSONException e) {
            // Malformed JSON escapes as an unchecked exception and reaches startUpload's generic
            // error handling.
            throw new RuntimeException("json 解析出错", e);
        }
    }

    //循环上传每个块
    private void uploadBlock(int index) throws CanceledException, IOException, RespException {
        while (true) {
            if (canceled) {
                throw new CanceledException("upload cancel");
            }

            byte[] blockBytes = null;
            try {
                blockBytes = readBlock(index);
            } catch (UpYunException e) {
                throw new IOException(e.getMessage(), e);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("save_token", saveToken);
            params.put("expiration", upyunParam.expiration);
            // block_index carries the real block number from pendingBlockIndexes, while index is
            // only the position in that array.
            params.put("block_index", pendingBlockIndexes[index]);
            params.put("block_hash", UploadUtil.getBlockHash(blockBytes));

            // Each block request is signed with tokenSecret from the session, not with the
            // bucket-level policy and sign.
            String policy = UploadUtil.getPolicy(params);
            String signature = UploadUtil.getSignature(params, tokenSecret);
            Map<String, String> formFields = new HashMap<>();
            formFields.put("policy", policy);
            formFields.put("signature", signature);

            String filename = new File(uploadPath).getName();
            String filepath = "https://m0.api.upyun.com/" + upyunParam.bucket + "/";

            try {
                UpyunHttpClient client = new UpyunHttpClient();
                client.postBlock(filepath, filename, blockBytes, formFields);
                if (!canceled) {
                    // Computed before index advances, so it counts only the blocks finished before
                    // this one. With 4 pending blocks, the first post reports 0 and the last 0.75,
                    // and mergeBlocks later reports 1.
                    float progress = index * 100 / pendingBlockIndexes.length / 100f;
                    notifyProgress(progress);
                }
                index++;
                if (index == pendingBlockIndexes.length) {
                    mergeBlocks();
                    break;
                }
            } catch (IOException | RespException e) {
                if ((++retryCount > 2) || (e instanceof RespException && ((RespException) e).code() / 100 != 5)) {
                    throw e;
                }
            }
        }
    }

    //合并所有块
    private void mergeBlocks() throws CanceledException, IOException, RespException {
        if (canceled) {
            throw new CanceledException("upload cancel");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("expiration", upyunParam.expiration);
        params.put("save_token", saveToken);
        // The merge request signs only the expiration and the save token.
        String mergePolicy = UploadUtil.getPolicy(params);
        String signature = UploadUtil.getSignature(params, tokenSecret);
        Map<String, String> formFields = new LinkedHashMap<>();
        formFields.put("policy", mergePolicy);
        formFields.put("signature", signature);
        try {
            String filepath = "https://m0.api.upyun.com/" + upyunParam.bucket + "/";
            UpyunHttpClient client = new UpyunHttpClient();
            String mergeRequest = client.postForm(filepath, formFields);
            if (!canceled) {
                // 1 is reported as soon as the merge response arrives, before it is parsed.
                notifyProgress(1);
            }
            uploadResult = GsonUtils.fromJsonSafe(mergeRequest, UploadResult.class);
            if (uploadResult == null) {
                throw new IllegalStateException("mergeRequest失败");
            }
        } catch (IOException | RespException e) {
            if ((++retryCount > 2) || (e instanceof RespException && ((RespException) e).code() / 100 != 5)) {
                throw e;
            }
            mergeBlocks();
        }
    }

    // 关联视频
    private int bindVideo() throws Exception {
        // Task ids are joined with commas, so [7, 9] becomes "7,9", and an empty array leaves
        // taskids null.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uploadResult.mTaskIds.length; i++) {
            sb.append(uploadResult.mTaskIds[i]).append(",");
        }
        String taskids = null;
        if (sb.length() > 0) {
            taskids = sb.substring(0, sb.length() - 1);
        }
        currentRequest = new UpyunVideoNotifyRequest(taskids, uploadPath, businessType);
        NotifyModel result = (NotifyModel) currentRequest.execute();
        // A missing result or an id of 0 is treated as failure.
        if (result == null || result.mid == 0) {
            throw new IllegalStateException("视频关联失败");
        }
        return result.mid;
    }

    //读取指定序号的块
    private byte[] readBlock(int index) throws UpYunException {
        if (index > totalBlockNum) {
            throw new UpYunException("readBlockByIndex: the index is bigger than totalBlockNum.");
        }
        byte[] buffer = new byte[UploadConfig.BLOCK_SIZE];
        int readCount = 0;
        try {
            int blockIndex = pendingBlockIndexes[index];
            // Blocks are fixed-size slices, so block n starts at byte n * BLOCK_SIZE.
            int offset = blockIndex * UploadConfig.BLOCK_SIZE;
            fileAccess.seek(offset);
            readCount = fileAccess.read(buffer, 0, UploadConfig.BLOCK_SIZE);
        } catch (IOException e) {
            throw new UpYunException(e.getMessage());
        }
        // Only the last block can be short, so it is copied into an array of the exact length. For
        // example, a file of 2.5 blocks yields half a block for block 2.
        if (readCount < UploadConfig.BLOCK_SIZE) {
            byte[] newBytes = new byte[readCount];
            System.arraycopy(buffer, 0, newBytes, 0, readCount);
            return newBytes;
        }
        return buffer;
    }

    /**
     * Makes two passes over the status array. The first sizes the result, and the second fills it
     * with the positions whose status is 0, so [1, 0, 1, 0] gives [1, 3].
     */
    private int[] getPendingBlocks(JSONArray statusArr) throws JSONException {
        int pendingCount = 0;
        // 遍历数组获得挂起的块总数
        for (int i = 0; i < statusArr.length(); i++) {
            int status = statusArr.getInt(i);
            if (status == 0) {
                pendingCount++;
            }
        }
        // 取出每个挂起块的序号
        int[] pendingBlockIdx = new int[pendingCount];
        int j = 0;
        for (int k = 0; k < statusArr.length(); k++) {
            if (statusArr.getInt(k) == 0) {
                pendingBlockIdx[j] = k;
                j++;
            }
        }

        return pendingBlockIdx;
    }
}
