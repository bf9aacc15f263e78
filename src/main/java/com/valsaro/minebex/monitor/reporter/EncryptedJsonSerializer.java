/*
 * Converts report objects to and from JSON with Gson, and encodes an outgoing report string by
 * DES-encrypting it with a key from Consts and Base64-encoding the result.
 */
package com.valsaro.minebex.monitor.reporter;

import android.util.Base64;

import com.minebex.android.reporter.core.base.JsonSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsaro.minebex.utils.Consts;
import com.valsaro.minebex.utils.LogUtils;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 基于Gson的序列化/反序列化，并对上报内容进行DES加密
 */
public class EncryptedJsonSerializer implements JsonSerializer {

    private Gson gson;

    public EncryptedJsonSerializer() {
        gson = new Gson();
    }

    @Override
    public String serialize(Object object) {
        return gson.toJson(object);
    }

    @Override
    public Map<String, Object> deserialize(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of String
        // to Object instead of an untyped object.
        Type type = new TypeToken<Map<String,Object>>(){}.getType();
        return gson.fromJson(json,type);
    }

    @Override
    public String encode(String input) {
        LogUtils.debug("XLogReporter", "reportContent:" + input);
        return desEncrypt(input, Consts.nativeValueB);
    }

    /**
     * 数据加密
     */
    public String desEncrypt(String data, String key) {
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec reads the first 8 bytes of the key and throws if there are fewer, which
            // ends in the empty-string return.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            javax.crypto.SecretKey secretKey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
            byte encryptedData[] = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT wraps long output into lines and adds a trailing newline.
            return new String(Base64.encode(encryptedData, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure returns an empty string rather than throwing.
        return "";
    }
}
