/*
 * The HTTP calls of UpYun's form API, sent through the app's shared OkHttpClient: a whole file
 * with its policy and signature, a plain form, and one block of a block upload. Each returns the
 * answer's body, or throws RespException with the status when UpYun did not take it.
 */
package com.valsaro.minebex.upload.upyun;

import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.upload.exception.RespException;
import com.valsaro.minebex.upload.net.progress.ProgressRequestBody;
import com.valsaro.minebex.upload.net.progress.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no state of its own; every call blocks its thread until the server answers, because post
 * uses a synchronous execute.
 */
public class UpyunHttpClient {

    /**
     * The type of every file part, whether a whole file or one block.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public String uploadFile(File file, String url, String policy, String signature,
                             UploadProgressListener listener) throws IOException, RespException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", policy)
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file))
                .build();
        // Only the whole-file upload is wrapped to report progress; postForm and postBlock report
        // none.
        return post(url, new ProgressRequestBody(body, listener));
    }

    public String postForm(String url, Map<String, String> fields) throws IOException, RespException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parts follow the map's iteration order, and a null map throws before any request is
        // made.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        return post(url, body.build());
    }

    public String postBlock(String url, String filename, byte[] block, Map<String, String> fields)
            throws IOException, RespException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        // A null block is sent as an empty file part rather than failing.
        body.addFormDataPart("file", filename, RequestBody.create(OCTET_STREAM, block == null ? new byte[0] : block));
        return post(url, body.build());
    }

    private String post(String url, RequestBody body) throws IOException, RespException {
        Request request = new Request.Builder().url(url).post(body).build();
        // Try-with-resources closes the response, which frees the connection even when
        // RespException is thrown.
        try (Response response = NetClient.getClient().newCall(request).execute()) {
            // The body is read before the status check so that a failure carries the server's
            // text; a missing body reads as "".
            String text = response.body() == null ? "" : response.body().string();
            // Only 2xx codes pass: a 403, for example, becomes RespException(403, body).
            if (!response.isSuccessful()) {
                throw new RespException(response.code(), text);
            }
            return text;
        }
    }
}
