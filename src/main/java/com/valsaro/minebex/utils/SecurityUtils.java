/*
 * Provides hashing, hex encoding, HMAC and string encrypt/decrypt helpers. Part of the work runs
 * in a native library loaded when the class initializes. md5WithNative, eduMd5Hex, encrypt and
 * decrypt call into that library, and init hands it a Context. md5Hex, md5File, hmacSha1, sha1 and
 * sha256 use the JDK MessageDigest and Mac instead. The MD5 variants and the HMAC give uppercase
 * hex. sha1, sha256 and md5File give lowercase hex.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    private static final String CHARSET_NAME = "UTF-8";
    private static final String HMAC_ALGORITHM = "HmacSHA1";
    protected static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    protected static MessageDigest fileDigest = null;

    static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError during class
        // initialization, so the first use of any method here fails, even a pure-Java one.
        System.loadLibrary("common-jni");
    }

    private static native byte[] nativeByteMD5(byte[] bArr, boolean z);

    private static native byte[] nativeDESDecrypt(byte[] bArr);

    private static native byte[] nativeDESEncrypt(byte[] bArr);

    private static native byte[] nativeEduMD5(String str, boolean z);

    private static native byte[] nativeMD5(String str, boolean z);

    private static native void nativeSetup(Context context);

    public static void init(Context context) {
        nativeSetup(context);
    }

    /**
     * Null or empty input gives null. Otherwise the UTF-8 bytes and the flag go to native code,
     * and a non-null result comes back as uppercase hex.
     */
    public static String md5WithNative(String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            byte[] bytes = str.getBytes(CHARSET_NAME);
            bytes = nativeByteMD5(bytes, z);
            if (bytes != null) {
                return toUpperHex(bytes);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike md5WithNative, the String goes to native code as is, with no Java-side encoding.
     */
    public static String eduMd5Hex(String str, boolean z) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] toMD5 = SecurityUtils.nativeEduMD5(str, z);
        if (toMD5 != null) {
            return toUpperHex(toMD5);
        }
        return null;
    }

    /**
     * 转成大写
     */
    public static String md5Hex(final byte[] s) {
        // An empty array is still digested and yields 32 hex characters; only null gives null.
        if(s == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] result = md.digest(s);
            return toUpperHex(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 通过DES算法加密字符串
     * @param originStr 原始字符串
     * @return 加密字符串
     */
    public static String encrypt(String originStr) {
        // Base64.DEFAULT output wraps lines and ends with a newline. The text must be decoded with
        // compatible flags, as decrypt(String) does.
        return encrypt(originStr, Base64.DEFAULT);
    }

    /**
     * 加密字符串
     * @param originStr 原始字符串
     * @param flag Base64参数
     * @return 加密字符串
     */
    public static String encrypt(String originStr, final int flag) {
        if (!TextUtils.isEmpty(originStr)) {
            try {
                byte[] result = nativeDESEncrypt(originStr.getBytes("utf-8"));
                if (result != null)
                    return new String(Base64.encode(result, flag), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通过DES算法解密字符串，默认Base64参数为{@link Base64#DEFAULT}
     * @param encryptStr 密文
     */
    public static String decrypt(String encryptStr) {
       return decrypt(encryptStr, Base64.DEFAULT);
    }

    /**
     * 解密字符串
     * @param encryptStr 密文
     * @param flag {@link Base64}参数
     */
    public static String decrypt(String encryptStr,final int flag) {
        if (!TextUtils.isEmpty(encryptStr)) {
            try {
                // Malformed Base64 makes decode throw IllegalArgumentException. That exception is
                // rethrown below instead of turning into null.
                byte[] result = nativeDESDecrypt(Base64.decode(encryptStr, flag));
                if (result != null)
                    return new String(result, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toUpperHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a Byte argument, %02X adds 256 to negative values, so byte -1 becomes "FF" and
            // byte 10 becomes "0A".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * 获取文件的md5摘要,十六进制
     * @param file 文件
     * @return 文件的md5摘要,十六进制
     */
    public static String md5File(File file) throws IOException {
        // A missing file is caught by the general catch below and gives null instead of an
        // IOException. Closing again in finally after the close below has no effect.
        InputStream is = null;
        try {
            is = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            int len;
            // The file is read in 1 KB chunks. read returns -1 at end of file, which ends the
            // loop.
            while ((len = is.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            is.close();
            byte[] digest = md.digest();
            return encodeHex( digest,0,digest.length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;

    }

    private static String encodeHex(byte[] input, int offset, int length) {
        StringBuffer stringBuffer = new StringBuffer(2 * length);
        for (int l = offset; l < offset + length; l++) {
            appendHexByte(input[l], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(byte b, StringBuffer stringBuffer) {
        // Masking before the shift keeps the index in 0..15 despite sign extension. Byte 0xAB
        // (-85) gives 0xA0 >> 4 = 10, so 'a', then 11, so 'b'.
        char c = HEX_DIGITS[(b & 240) >> 4];
        char c2 = HEX_DIGITS[b & 15];
        stringBuffer.append(c);
        stringBuffer.append(c2);
    }


    /**
     * Key and value are encoded as UTF-8, and the result is 40 uppercase hex characters. A null
     * argument throws NullPointerException, and all failures propagate because nothing is caught.
     */
    public static String hmacSha1(String value, String key)
            throws Exception {
        byte[] keyBytes = key.getBytes(CHARSET_NAME);
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(value.getBytes(CHARSET_NAME));
        return toUpperHex(rawHmac);
    }

    /**
     * Returns 64 lowercase hex characters. On a digest or encoding failure it returns an empty
     * string, not null; null input throws NullPointerException.
     */
    public static String sha256(String txt) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(txt.getBytes(CHARSET_NAME));
            byte[] bytes = messageDigest.digest();
            return toLowerHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String sha1(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(data.getBytes(CHARSET_NAME));
            byte[] bytes = messageDigest.digest();
            return toLowerHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 转成小写
     */
    private static String toLowerHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF turns a negative byte into 0..255. A value below 16 prints as one digit, such
            // as "a" for 10, so it is padded to "0a".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
