/*
 * Decrypts what the finance (Beidai) web pages hand to the app: the app's DES scheme of
 * SecurityUtils (Base64, then the native DES). Gives null when nothing could be decrypted.
 */
package com.valsaro.minebex.utils;

public class BeidaiSecurityUtils {

    public static String decrypt(String encrypted) {
        return SecurityUtils.decrypt(encrypted);
    }
}
