/*
 * Turns cache keys and config texts into short fixed names: the MD5 of the text in hex.
 */
package com.valsaro.minebex.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CacheKeys {

    public static String calcHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }

    public static String getKey(String key) {
        return calcHash(key);
    }
}
