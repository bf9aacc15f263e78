/*
 * Uploads a file to object storage with a signed PUT that uses the q-sign scheme. uploadFile takes
 * a one-hour key time from the server-corrected clock and derives a sign key by HMAC-SHA1 of that
 * time with the secret key. It then builds a canonical HTTP string from the method, path and
 * sorted lowercase headers, hashes it into a string to sign, HMACs that with the sign key, and
 * packs all of these into the Authorization header. requestYunParams, upload and
 * setSuccessFilePathAndUri follow the same pattern as the other task type, so params must hold a
 * TxyunParam.
 */
package com.valsaro.minebex.utils.imgupload.txyun;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.model.net.request.GetTxyunParamRequest;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.ImageUploadHelper;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.imgupload.UploadTask;
import com.valsaro.minebex.utils.imgupload.txyun.sign.SignUtils;

import java.io.File;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Response;

public class TxyunUploadTask extends UploadTask {

    public TxyunUploadTask(String baseDir, int width, int height, String fileExt, String localFilePath, ImageUploadHelper.UploadListener uploadListener) {
        super(baseDir, width, height, fileExt, localFilePath, uploadListener);
    }

    public TxyunUploadTask(Context context, String baseDir, int width, int height, String fileExt, String localFilePath, ImageUploadHelper.UploadListener uploadListener) {
        super(context, baseDir, width, height, fileExt, localFilePath, uploadListener);
    }

    public TxyunUploadTask(String baseDir, int width, int height, String fileExt, String localFilePath, int index, ImageUploadHelper.UploadMutipleListener mutipleListener) {
        super(baseDir, width, height, fileExt, localFilePath, index, mutipleListener);
    }

    /**
     * Fills GetTxyunParamRequest from baseDir, width, height and fileExt and returns its
     * execute result; a null result makes uploadFile return false.
     */
    protected TxyunParam fetchParams() {
        GetTxyunParamRequest request = new GetTxyunParamRequest();
        request.setUpsign(baseDir, width, height, fileExt);
        return request.execute();
    }

    @Override
    protected void setSuccessFilePathAndUri() {
        successFilePath = ((TxyunParam) params).mFile;
        successFileUri = ((TxyunParam) params).mUri;
    }

    /**
     * Returns false with no network call when the params are null, the path is empty or the file
     * is missing; otherwise it returns true only for a 2xx response.
     */
    protected boolean uploadFile(String file, TxyunParam p) throws Exception {
        boolean success = false;
        if (p == null || TextUtils.isEmpty(file)) {
            return success;
        }

        File uploadFile = new File(file);
        if (!uploadFile.exists()) {
            return success;
        }

        String baseEndPoint = p.uploadUrl;
        //parse it
        Uri endPoint = Uri.parse(baseEndPoint);
        // The parsed URL is used only to take the host for the Host header, which is both signed
        // and sent.
        String saveKey = p.mSaveKey;
        String url = baseEndPoint + "/" + saveKey;

        // The same suffix rule as the other task applies: .mp4 gives video/mpeg4, .txt gives
        // text/plain, and anything else gives image/jpeg.
        String contentType;
        if (file.endsWith(".mp4")) {
            contentType = "video/mpeg4";
        } else if (file.endsWith(".txt")) {
            contentType = "text/plain";
        } else {
            contentType = "image/jpeg";
        }

        String stsToken = p.mSecurityToken;

        // Adding the server offset keeps device clock skew from shifting the validity window. The
        // window's end is 60 * 60 * 1000 = 3,600,000 ms, one hour after the start.
        long start = System.currentTimeMillis() + TimeUtils.getServerTimeOffset();
        long end = start + 60 * 60 * 1000;

        String keyTime = buildKeyTime(start, end);
        // The Date header is formatted from the same instant as the window start.
        String serverDate = TimeUtils.formatDate(new Date(start));

        String secretId = p.mAccessKeyId;
        String secretKey = p.mAccessKeySecret;
        Log.e("upload", "keyTime:" + keyTime);
        // This keyTime string is the HMAC message here and is later sent as both q-sign-time and
        // q-key-time, so all three uses share one string.
        String signKey = computeSignature(secretKey, keyTime);

        //http-request headerList
        TreeMap<String, String> headerMap = new TreeMap<>();
        //Date  Content-Type  Content-Length  Content-MD5  Host
        headerMap.put("Date", serverDate);
        // Every entry put in this map is signed and listed in q-header-list, so each one must also
        // be sent below with the identical value.
        headerMap.put("Content-Type", contentType);
        headerMap.put("Content-Length", String.valueOf(uploadFile.length()));
        String contentMd5 = SignUtils.computeFileDigest(uploadFile);
        headerMap.put("Content-MD5", contentMd5);
        headerMap.put("Host", endPoint.getHost());

        StringBuilder headerList = new StringBuilder();
        StringBuilder httpHeaders = new StringBuilder();
        // The TreeMap iterates in name order: Content-Length, Content-MD5, Content-Type, Date,
        // Host. For example, headerList becomes
        // "content-length;content-md5;content-type;date;host" and httpHeaders becomes
        // "content-length=1234&content-md5=...&...", with each value percent-encoded.
        for (String key : headerMap.keySet()) {
            String value = headerMap.get(key);
            Log.e("upload", "header:" + key + ":" + value);
            headerList.append(key.toLowerCase());
            headerList.append(";");
            httpHeaders.append(key.toLowerCase());
            httpHeaders.append("=");
            httpHeaders.append(SignUtils.percentEncode(value));
            httpHeaders.append("&");
        }
        //删除最后一个;
        if (headerList.length() > 0) {
            // Drops the trailing ";" and "&" left by the loop.
            headerList.deleteCharAt(headerList.length() - 1);
            httpHeaders.deleteCharAt(httpHeaders.length() - 1);
        }
        Log.e("upload", "headerList:" + headerList.toString());
        Log.e("upload", "httpHeaders:" + httpHeaders.toString());
        // HttpString = HttpMethod + "\n" + HttpURI + "\n" + HttpParameters + "\n" + HttpHeaders + "\n"
        StringBuilder httpString = new StringBuilder();
        // The parts are the lowercase method, the path with a leading slash, an empty parameter
        // line because no query parameters are signed, and then the headers; the closing newline
        // is part of the format.
        httpString.append("put");
        httpString.append("\n");
        httpString.append("/").append(saveKey);
        httpString.append("\n");
        httpString.append("\n");
        httpString.append(httpHeaders.toString());
        httpString.append("\n");

        Log.e("upload", "httpString:" + httpString.toString());

        //SignAlgorithm + "\n" + SignTime + "\n" + sha1(HttpString) + "\n"
        StringBuilder stringToSign = new StringBuilder();
        String signAlgorithm = "sha1";
        stringToSign.append(signAlgorithm);
        stringToSign.append("\n");
        stringToSign.append(keyTime);
        stringToSign.append("\n");
        // The HTTP string enters the string to sign only as the hex SHA-1 digest.
        stringToSign.append(SignUtils.encodeHexString(SignUtils.sha1Digest(httpString.toString())));
        stringToSign.append("\n");

        Log.e("upload", "stringToSign:" + stringToSign.toString());

        // The second HMAC is keyed by signKey, the hex text produced from the key time.
        String signature = computeSignature(signKey, stringToSign.toString());

        //q-sign-algorithm=sha1&q-ak=<SecretId>&q-sign-time=<KeyTime>&q-key-time=<KeyTime>
        // &q-header-list=<HeaderList>&q-url-param-list=&q-signature=<Signature>
        StringBuilder authorization = new StringBuilder();
        // q-url-param-list stays empty to match the empty parameter line in httpString.
        authorization.append("q-sign-algorithm").append("=").append(signAlgorithm)
                .append("&").append("q-ak").append("=").append(secretId)
                .append("&").append("q-sign-time").append("=").append(keyTime)
                .append("&").append("q-key-time").append("=").append(keyTime)
                .append("&").append("q-header-list").append("=").append(headerList.toString())
                .append("&").append("q-url-param-list").append("=").append("")
                .append("&").append("q-signature").append("=").append(signature);

        NetRequest request = new NetRequest();
        // The headers sent repeat the signed values. Content-MD5 is computed again from the file,
        // so the file must not change between the two digests. The security token is added only
        // when present and is not in the signed header list.
        request.type(NetRequest.RequestType.PUT)
                .file(uploadFile)
                .contentType(MediaType.parse(contentType))
                .addHeader("Date", serverDate)
                .addHeader("Content-Type", contentType)
                .addHeader("Content-Length", String.valueOf(uploadFile.length()))
                .addHeader("Content-MD5", SignUtils.computeFileDigest(uploadFile))
                .addHeader("Host", endPoint.getHost())
                .addHeader("Authorization", authorization.toString())
                .url(url);
        if (!TextUtils.isEmpty(stsToken)) {
            request.addHeader("x-cos-security-token", stsToken);
        }

        // The response is closed to release the connection, and a null response leaves success
        // false.
        Response response = NetClient.execute2(request);
        if (response != null) {
            success = response.isSuccessful();
            if (response.body() != null) {
                response.close();
            }
        }
        if (!success) {
            String responseStr = response == null ? "null" : response.toString();
            String requestStr = "url:" + url + " ; param:" + p.toString();
            MineBexLogger.getLogger("ImageUploadInfo").log("ImageUploadInfo : cos : request -> " + requestStr + " : response -> " + responseStr);
        }

        return success;
    }

    @Override
    protected Object requestYunParams() {
        return fetchParams();
    }

    @Override
    protected boolean upload(String file, Object params) throws Exception {
        return uploadFile(file, (TxyunParam) params);
    }


    /**
     * KeyTime = 开始时间戳";"结束时间戳
     */
    private String buildKeyTime(long startTime, long endTime) {
        StringBuilder keyTime = new StringBuilder();
        // Both ends are converted from milliseconds by SignUtils.toUnixSeconds before being
        // joined.
        keyTime.append(SignUtils.toUnixSeconds(startTime));
        keyTime.append(";");
        keyTime.append(SignUtils.toUnixSeconds(endTime));
        return keyTime.toString();
    }

    /**
     * 用 secretKey 对 keyTime 计算签名并转为十六进制字符串，失败时返回 null
     */
    private String computeSignature(String secretKey, String keyTime) {
        // This method is used twice: once to turn keyTime into signKey, and once to sign the
        // string to sign with that hex signKey as the key text.
        String signKey = null;
        byte[] binarySignKey = SignUtils.hmacSha1(keyTime, secretKey);
        if (binarySignKey != null) {
            signKey = new String(SignUtils.encodeHex(binarySignKey));
        }
        return signKey;
    }

}
