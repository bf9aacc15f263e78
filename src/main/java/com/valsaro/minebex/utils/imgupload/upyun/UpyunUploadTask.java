/*
 * Upload task for Upyun storage. requestYunParams asks the server for an UpyunParam built from
 * this task's baseDir, width, height and fileExt. upload posts the local file with that param's
 * policy and signature to the bucket's form endpoint, and setSuccessFilePathAndUri copies the
 * param's file and uri into the success fields. Both of those methods cast the params object to
 * UpyunParam, so it must be the object returned by requestYunParams.
 */
package com.valsaro.minebex.utils.imgupload.upyun;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.model2.UpyunParam;
import com.valsaro.minebex.model.net.request.GetUpyunParamRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.imgupload.UploadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 又拍云upyun上传任务
 * 
 */
public class UpyunUploadTask extends UploadTask {

    public UpyunUploadTask(Context context, String baseDir, int width, int height,
                           String fileExt, String localFilePath, ImageUploadHelper.UploadListener listener) {
        super(context, baseDir, width, height, fileExt, localFilePath, listener);
    }

    public UpyunUploadTask(String baseDir, int width, int height, String fileExt,
                           String localFilePath, ImageUploadHelper.UploadListener listener) {
        super(baseDir, width, height, fileExt, localFilePath, listener);
    }

    public UpyunUploadTask(String baseDir, int width, int height, String fileExt,
                           String localFilePath, int index, ImageUploadHelper.UploadMutipleListener listener) {
        super(baseDir, width, height, fileExt, localFilePath, index, listener);
    }

    @Override
    protected boolean upload(String baseUri, Object params) throws Exception {
        return uploadFile(baseUri, (UpyunParam)params);
    }

    @Override
    protected Object requestYunParams() {
        return getErrorMessage();
    }

    /**
     * Runs a GetUpyunParamRequest signed with this task's directory, dimensions and extension and
     * returns its result; a null result makes uploadFile return false.
     */
    protected UpyunParam getErrorMessage() {
        GetUpyunParamRequest request = new GetUpyunParamRequest();
        request.setUpsign(baseDir, width, height, fileExt);
        return request.execute();
    }

    @Override
    protected void setSuccessFilePathAndUri() {
        successFilePath = ((UpyunParam)params).file;
        successFileUri = ((UpyunParam)params).uri;
    }

    /**
     * Returns false without sending anything when param is null, the path is empty or the file
     * does not exist; exceptions from the network call propagate to the caller.
     */
    protected boolean uploadFile(String filepath, UpyunParam param) throws Exception {
        if (param == null || TextUtils.isEmpty(filepath)) {
            return false;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            return false;
        }
        // The bucket name forms the path, so bucket imgs gives a URL ending in /imgs/.
        String url = "https://v0.api.upyun.com/" + param.bucket + "/";

        NetRequest netRequest = new NetRequest();
        netRequest.type(NetRequest.RequestType.UPLOAD).url(url);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("policy", param.policy);
        paramsMap.put("signature", param.sign);
        paramsMap.put("file", file);
        netRequest.body(paramsMap);
        Response response = null;
        boolean ret = false;
        response = NetClient.execute2(netRequest);
        // Success means an HTTP success status, which is read before the response is closed.
        if (response != null) {
            ret = response.isSuccessful();
            if(response.body() != null)
                response.close();
        }
        // On failure the URL, the param and the response (or null when no response came back) are
        // logged before returning false.
        if (!ret) {
            String responseInfo;
            if (response == null) {
                responseInfo = "null";
            } else {
                responseInfo = response.toString();
            }
            String requestInfo = "url:" + url + " ; param:" + param.toString();
            MineBexLogger.getLogger("ImageUploadInfo").log("ImageUploadInfo : uss : request -> " + requestInfo + " : response -> " + responseInfo);
        }
        return ret;
    }
}
