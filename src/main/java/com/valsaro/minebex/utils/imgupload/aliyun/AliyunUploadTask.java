/*
 * Uploads one local file to object storage with a signed HTTP PUT. requestYunParams fetches an
 * AliyunParam from the server, which holds the upload URL, save key, bucket and temporary
 * credentials. upload casts that object and hands it to uploadFile, which signs the request with
 * OssSigner and sends it through NetClient. setSuccessFilePathAndUri also casts params, so
 * params must hold an AliyunParam when it runs.
 */
package com.valsaro.minebex.utils.imgupload.aliyun;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.model.net.request.GetAliyunParamRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.imgupload.UploadTask;
import com.valsaro.minebex.utils.imgupload.aliyun.auth.OssSigner;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Response;

public class AliyunUploadTask extends UploadTask {

    public static final String OSS_ENDPOINT = "oss-cn-hangzhou.aliyuncs.com";

    public AliyunUploadTask(String baseDir, int width, int height, String fileExt, String localFilePath, ImageUploadHelper.UploadListener uploadListener) {
        super(baseDir, width, height, fileExt, localFilePath, uploadListener);
    }

    public AliyunUploadTask(Context context, String baseDir, int width, int height, String fileExt, String localFilePath, ImageUploadHelper.UploadListener uploadListener) {
        super(context, baseDir, width, height, fileExt, localFilePath, uploadListener);
    }

    public AliyunUploadTask(String baseDir, int width, int height, String fileExt, String localFilePath, int index, ImageUploadHelper.UploadMutipleListener mutipleListener) {
        super(baseDir, width, height, fileExt, localFilePath, index, mutipleListener);
    }

    /**
     * Fills the request from the task's baseDir, width, height and fileExt fields and returns
     * the result of execute directly; a null result makes uploadFile return false.
     */
    protected AliyunParam fetchParams() {
        GetAliyunParamRequest request = new GetAliyunParamRequest();
        request.setUpsign(baseDir, width, height, fileExt);
        return request.execute();
    }

    @Override
    protected void setSuccessFilePathAndUri() {
        successFilePath = ((AliyunParam) params).mFile;
        successFileUri = ((AliyunParam) params).mUri;
    }

    /**
     * Returns false with no network call when the params are null, the path is empty or the file
     * is missing. Otherwise it returns true only for a 2xx response. Exceptions from signing or
     * the request reach the caller.
     */
    protected boolean uploadFile(String file, AliyunParam p) throws Exception {
        boolean success = false;

        if (p == null || TextUtils.isEmpty(file)) {
            return success;
        }

        File uploadFile = new File(file);
        if (!uploadFile.exists()) {
            return success;
        }

        String baseEndPoint = p.uploadUrl;
        String saveKey = p.mSaveKey;
        String url = baseEndPoint + "/" + saveKey;

        // The type is picked only from the file suffix and goes into both the signature and the
        // Content-Type, so the two always agree. "clip.mp4" gives video/mpeg4, while any other
        // suffix such as ".png" is sent as image/jpeg.
        String contentType;
        if (file.endsWith(".mp4")) {
            contentType = "video/mpeg4";
        } else if (file.endsWith(".txt")) {
            contentType = "text/plain";
        } else {
            contentType = "image/jpeg";
        }
        // The server date is both signed and sent as the Date header, so one value is used for
        // both.
        String serverTime = TimeUtils.getServerDate();
        String stsToken = p.mSecurityToken;

        // The "oss" value here is signed as the upload-service header, so it must equal the value
        // sent under UPLOAD_SERVICE_HEADER below.
        String stringToSign = OssSigner.buildStringToSign(
                contentType,
                serverTime,
                stsToken,
                "oss",
                p.mBucket,
                saveKey,
                null);
        String authorization = OssSigner.buildAuthorization(p.mAccessKeyId, p.mAccessKeySecret, stringToSign);

        NetRequest request = new NetRequest();
        request.type(NetRequest.RequestType.PUT)
                .file(uploadFile)
                .contentType(MediaType.parse(contentType))
                .addHeader(OssSigner.DATE, serverTime)
                .addHeader(OssSigner.SECURITY_TOKEN_HEADER, stsToken)
                .addHeader(OssSigner.AUTHORIZATION, authorization)
                .addHeader(OssSigner.UPLOAD_SERVICE_HEADER, "oss")
                .url(url);

        Response response = NetClient.execute2(request);

        // The response is closed to release the connection; a null response leaves success false.
        if (response != null) {
            success = response.isSuccessful();
            if (response.body() != null) {
                response.close();
            }
        }
        if (!success) {
            String responseStr = response == null ? "null" : response.toString();
            // The failure log records the URL and the parameter object's toString together with
            // the response.
            String requestStr = "url:" + url + " ; param:" + p.toString();
            MineBexLogger.getLogger("ImageUploadInfo").log("ImageUploadInfo : oss : request -> " + requestStr + " : response -> " + responseStr);
        }

        return success;
    }

    @Override
    protected Object requestYunParams() {
        return fetchParams();
    }

    @Override
    protected boolean upload(String file, Object params) throws Exception {
        return uploadFile(file, (AliyunParam) params);
    }
}
