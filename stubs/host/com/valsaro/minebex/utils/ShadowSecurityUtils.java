/*
 * Test host's stand-in for the maker's native library behind SecurityUtils (common-jni, not in the
 * repository): the secure store keeps its values (as they are) and the native MD5 is plain MD5, so
 * that what the app stores and reads back survives within a test as it does on a device.
 */
package com.valsaro.minebex.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(SecurityUtils.class)
public class ShadowSecurityUtils {

    @Implementation
    protected static byte[] nativeDESEncrypt(byte[] bytes) {
        return bytes;
    }

    @Implementation
    protected static byte[] nativeDESDecrypt(byte[] bytes) {
        return bytes;
    }

    @Implementation
    protected static byte[] nativeByteMD5(byte[] bytes, boolean upper) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }
}
