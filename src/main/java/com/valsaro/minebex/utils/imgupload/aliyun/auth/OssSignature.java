/*
 * The object-storage request signature: HMAC-SHA1 of the canonical text with the access key
 * secret, Base64-encoded.
 */
package com.valsaro.minebex.utils.imgupload.aliyun.auth;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssSignature {

    private static final String ALGORITHM = "HmacSHA1";

    public String computeSignature(String key, String data) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
