/*
 * Builds the signature for an object-storage PUT. buildStringToSign assembles the canonical text:
 * the method, an empty MD5 line, the content type, the date, two x-oss header lines, and then the
 * resource path from buildResourcePath and buildCanonicalizedResource. buildAuthorization HMACs
 * that text with the secret through OssSignature and formats the Authorization header value. Every
 * member is static and no state is shared.
 */
package com.valsaro.minebex.utils.imgupload.aliyun.auth;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OssSigner {
    private static final String NEWLINE = "\n";

    public static final String AUTHORIZATION = "Authorization";

    public static final String CONTENT_MD5 = "Content-MD5";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String DATE = "Date";

    public static final String OSS_HEADER_PREFIX = "x-oss-";
    public static final String SECURITY_TOKEN_HEADER = OSS_HEADER_PREFIX + "security-token";
    public static final String UPLOAD_SERVICE_HEADER = OSS_HEADER_PREFIX + "meta-upload-service";

    /**
     * Only query parameters whose names appear in this list are added to the canonical resource;
     * all other parameters are left out of the signature.
     */
    private static final List<String> SUB_RESOURCES = Arrays.asList(
            "bucketInfo",
            "acl",
            "uploads",
            "location",
            "cors",
            "logging",
            "website",
            "referer",
            "lifecycle",
            "delete",
            "append",
            "uploadId",
            "partNumber",
            "security-token",
            "position",
            "response-cache-control",
            "response-content-disposition",
            "response-content-encoding",
            "response-content-language",
            "response-content-type",
            "response-expires",
            "x-oss-process",
            "sequential",
            "symlink",
            "restore"
    );

    /**
     * The header lines follow a fixed lexical order, with meta-upload-service before
     * security-token, and their values must equal the headers actually sent. The MD5 line is
     * always empty, so the signature fits only requests that sign no MD5.
     */
    public static String buildStringToSign(String contentType, String serverDate, String secToken, String UploadService, String bucket, String object, Map<String, String> params) {
        StringBuffer sb = new StringBuffer();

        sb.append("PUT").append(NEWLINE);
        sb.append("").append(NEWLINE); // contentMd5 空字符串
        sb.append(contentType).append(NEWLINE);
        sb.append(serverDate).append(NEWLINE);
        sb.append("x-oss-meta-upload-service").append(":").append(UploadService).append(NEWLINE);
        sb.append("x-oss-security-token").append(":").append(secToken).append(NEWLINE);
        sb.append(buildResourcePath(bucket, object, params));

        return sb.toString();
    }


    /**
     * For bucket "b" and object "k/x.jpg" this gives "/b/k/x.jpg"; a null object gives "/b/"; both
     * null give "/". A null bucket with a non-null object becomes "/null/k" through string
     * concatenation.
     */
    public static String buildResourcePath(String bucket, String object, Map<String, String> params) {
        String resourcePath = "/";

        if (bucket != null || object != null) {

            if (object == null) {
                resourcePath = "/" + bucket + "/";
            } else {
                resourcePath = "/" + bucket + "/" + object;
            }
        }

        return buildCanonicalizedResource(resourcePath, params);
    }


    /**
     * 子资源是与Bucket和Object相关，排在url中资源部分的需要被包含在生成的签名中。
     * 一个子资源可能只有key没有value，这种情况下，生成签名时保留参数名但忽略“=”。
     */
    public static String buildCanonicalizedResource(String resourcePath, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(resourcePath);

        if (params != null) {
            // Names are sorted so the output is deterministic. For example, {uploadId=7,
            // partNumber=2, foo=1} gives "?partNumber=2&uploadId=7", and foo is dropped because it
            // is not a listed sub-resource.
            String[] parameterNames = params.keySet().toArray(new String[params.size()]);
            Arrays.sort(parameterNames);

            // The first kept parameter gets "?" and every later one gets "&".
            char separator = '?';
            for (String paramName : parameterNames) {
                if (!SUB_RESOURCES.contains(paramName)) {
                    continue;
                }
                builder.append(separator);
                builder.append(paramName);
                String paramValue = params.get(paramName);
                if (!isBlank(paramValue)) {
                    builder.append("=").append(paramValue);
                }
                separator = '&';
            }
        }
        return builder.toString();
    }

    private static boolean isBlank(String paramValue) {
        return TextUtils.isEmpty(paramValue);
    }

    /**
     * Any failure while computing the signature is rethrown as IllegalStateException. The trimmed
     * signature is returned as "OSS <accessKeyId>:<sign>".
     */
    public static String buildAuthorization(String accessKeyId, String accessKeySecret, String stringToSign) {
        String sign;

        try {
            OssSignature hmacSha1 = new OssSignature();
            sign = hmacSha1.computeSignature(accessKeySecret, stringToSign);
            sign = sign.trim();
        } catch (Exception ex) {
            throw new IllegalStateException("Compute signature failed!", ex);
        }

        return "OSS " + accessKeyId + ":" + sign;
    }
}
