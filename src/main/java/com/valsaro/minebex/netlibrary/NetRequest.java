/*
 * One HTTP request as NetClient sends it: URL, verb, headers, body and cache wishes, set through
 * fluent setters and turned into an okhttp Request by build(). It is also where the answer comes
 * back: deliverResponse/deliverError hand it to the callbacks added with addCallback (subclasses
 * such as BaseApiRequest override them), and finish() marks it done so that nothing is delivered
 * twice.
 */
package com.valsaro.minebex.netlibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetRequest implements RequestDeliver {

    public enum RequestType {
        GET, POST, PUT, DELETE,
        /** multipart/form-data POST; File values of the body map are sent as files */
        UPLOAD
    }

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public volatile boolean isFinished;
    public boolean useMsgPack;

    private String mUrl;
    private RequestType mType = RequestType.GET;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private Map<String, Object> mBodyParams;
    private byte[] mBodyBytes;
    private File mFile;
    private MediaType mContentType;
    private String mTag;
    private int mCacheTime;
    private boolean mLoadCacheIfNetError;
    private final List<RequestDeliver> mCallbacks = new ArrayList<>();

    public NetRequest url(String url) {
        mUrl = url;
        return this;
    }

    public NetRequest type(RequestType type) {
        mType = type;
        return this;
    }

    /**
     * Sets a header; building a request twice sets the same headers again instead of doubling them.
     */
    public NetRequest addHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
        return this;
    }

    public NetRequest body(Map<String, Object> params) {
        mBodyParams = params;
        return this;
    }

    public NetRequest body(byte[] bytes) {
        mBodyBytes = bytes;
        return this;
    }

    public NetRequest file(File file) {
        mFile = file;
        return this;
    }

    public NetRequest contentType(MediaType contentType) {
        mContentType = contentType;
        return this;
    }

    public NetRequest tag(String tag) {
        mTag = tag;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * @param cacheTime how long (ms) a cached answer may be used instead of asking the network;
     *                  -1 uses any cached answer, 0 follows the server's cache headers.
     */
    public NetRequest cacheTime(int cacheTime) {
        mCacheTime = cacheTime;
        return this;
    }

    /**
     * On a network failure NetClient answers from the okhttp cache, if it holds this URL.
     */
    public NetRequest loadCacheIfNetError() {
        mLoadCacheIfNetError = true;
        return this;
    }

    public boolean isLoadCacheIfNetError() {
        return mLoadCacheIfNetError;
    }

    /**
     * Whether a cached answer may be revalidated (304 Not Modified) instead of fetched again.
     */
    public boolean notModifiedCacheEnable() {
        return true;
    }

    public NetRequest addCallback(RequestDeliver callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
        return this;
    }

    public Request build() {
        Request.Builder builder = new Request.Builder().url(mUrl).tag(mTag);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (mCacheTime > 0) {
            builder.cacheControl(new CacheControl.Builder().maxAge(mCacheTime, TimeUnit.MILLISECONDS).build());
        } else if (mCacheTime < 0) {
            builder.cacheControl(new CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build());
        } else if (!notModifiedCacheEnable()) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        switch (mType) {
            case POST:
                builder.post(buildBody());
                break;
            case PUT:
                builder.put(buildBody());
                break;
            case DELETE:
                builder.delete(buildBody());
                break;
            case UPLOAD:
                builder.post(buildMultipartBody());
                break;
            default:
                builder.get();
        }
        return builder.build();
    }

    /**
     * The request as built, asking only the okhttp cache; used after a network failure.
     */
    public Request buildCacheRequest() {
        return build().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
    }

    private RequestBody buildBody() {
        if (mFile != null) {
            return RequestBody.create(mContentType != null ? mContentType : OCTET_STREAM, mFile);
        }
        if (mBodyBytes != null) {
            return RequestBody.create(mContentType, mBodyBytes);
        }
        FormBody.Builder form = new FormBody.Builder();
        if (mBodyParams != null) {
            for (Map.Entry<String, Object> entry : mBodyParams.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }

    private RequestBody buildMultipartBody() {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (mBodyParams != null) {
            for (Map.Entry<String, Object> entry : mBodyParams.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    multipart.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(mContentType != null ? mContentType : OCTET_STREAM, file));
                } else {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        if (mFile != null) {
            multipart.addFormDataPart("file", mFile.getName(), RequestBody.create(mContentType != null ? mContentType : OCTET_STREAM, mFile));
        }
        return multipart.build();
    }

    @Override
    public void deliverResponse(Response response, String responseBody) {
        for (RequestDeliver callback : mCallbacks) {
            callback.deliverResponse(response, responseBody);
        }
    }

    @Override
    public void deliverError(Exception e) {
        for (RequestDeliver callback : mCallbacks) {
            callback.deliverError(e);
        }
    }

    public void finish() {
        isFinished = true;
    }

    public boolean isFinish() {
        return isFinished;
    }
}
