/*
 * Static helpers for building request signatures and upload headers. Strings become UTF-8 bytes
 * through toUtf8Bytes before SHA-1 or HMAC-SHA1 digests are taken. encodeHex turns bytes into
 * lowercase hex through encodeHexWithDigits, and decodeHex reverses that, with hexDigitValue
 * checking each character. Other helpers compute a Base64 MD5 of a file, percent-encode values
 * with spaces as %20, split a key-time pair and normalize milliseconds to seconds. The only shared
 * state is the cutoff calendar, set once by the static initializer.
 */
package com.valsaro.minebex.utils.imgupload.txyun.sign;

import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名工具类
 * 
 */
public final class SignUtils {

    public static final String contentMd5Header = "Content-MD5";
    public static final String contentTypeHeader = "Content-Type";
    public static final String contentLengthHeader = "Content-Length";
    public static final String dateHeader = "Date";
    public static final String hostHeader = "Host";
    public static final String authorizationHeader = "Authorization";
    public static final String securityTokenHeader = "x-cos-security-token";
    public static final String sha1Algorithm = "sha1";

    public static final String blankValue1 = "";
    public static final String blankValue2 = "";

    /**
     * 签名有效起始时间的Key
     */
    public static final String signTimeParam = "q-sign-time";
    /**
     * 签名有效期限的Key
     */
    public static final String keyTimeParam = "q-key-time";
    /**
     * 参与签名的Header列表的Key
     */
    public static final String headerListParam = "q-header-list";
    /**
     * 参与签名的Param列表的Key
     */
    public static final String urlParamListParam = "q-url-param-list";
    /**
     * 签名的Key
     */
    public static final String signatureParam = "q-signature";
    private static final String hmacSha1Name = "HmacSHA1";

    private static final int epochYear = 2010;
    private static final int nibbleShift = 4;

    private static final int byteMask = 0xff;
    private static final int highNibbleMask = 0xf0;
    private static final int lowNibbleMask = 0x0f;

    private static final int hexRadix = 16;

    private static final int bufferSize = 1024;

    /**
     * Cutoff for toUnixSeconds, in the default time zone; the static block sets only year, month
     * and day, so the time of day is the one at class load.
     */
    private static final Calendar cutoffCalendar = Calendar.getInstance();
    static {
        cutoffCalendar.set(epochYear, 0, 1);
    }

    private SignUtils() {
    }

    /**
     * Treats values after the cutoff as milliseconds and divides by 1000, and returns smaller
     * values unchanged as already in seconds; 1700000000000 becomes 1700000000, while 1700000000
     * stays as is because it lies before the cutoff when read as milliseconds.
     */
    public static long toUnixSeconds(long timeInMillis) {
        if (timeInMillis > cutoffCalendar.getTime().getTime()) {
            return timeInMillis / 1000;
        } else {
            return timeInMillis;
        }
    }

    public static byte[] toUtf8Bytes(String text) {
        Charset utf8Charset = Charset.forName("UTF-8");
        return text.getBytes(utf8Charset);
    }

    public static byte[] decodeHexString(String text) {
        return decodeHex(text.toCharArray());
    }

    /**
     * Each pair of characters becomes one byte, high nibble first, so "0aFF" gives 0x0A and 0xFF;
     * an odd length is rejected before any output is built.
     */
    public static byte[] decodeHex(char[] data) {

        int length = data.length;

        if ((length & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }

        byte[] out = new byte[length >> 1];

        for (int i = 0, j = 0; j < length; i++) {
            int f = hexDigitValue(data[j], j) << nibbleShift;
            j++;
            f = f | hexDigitValue(data[j], j);
            j++;
            out[i] = (byte) (f & byteMask);
        }

        return out;
    }

    public static char[] encodeHex(byte[] data) {
        return encodeHex(data, true);
    }

    public static char[] encodeHex(byte[] data, boolean toLowerCase) {
        return encodeHexWithDigits(data, toLowerCase ? lowerHexDigits : upperHexDigits);
    }

    public static String encodeHexString(byte[] data) {
        return new String(encodeHex(data));
    }

    public static String encodeHexString(byte[] data, boolean toLowerCase) {
        return new String(encodeHex(data, toLowerCase));
    }

    /**
     * Hashes the UTF-8 bytes of plain; a missing SHA-1 provider surfaces as an unchecked
     * IllegalArgumentException.
     */
    public static byte[] sha1Digest(String plain) {
        try {
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            return sha1Digest.digest(toUtf8Bytes(plain));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Keys HMAC-SHA1 with the UTF-8 bytes of key and signs the UTF-8 bytes of data; if the
     * algorithm is unavailable or the key is rejected, the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    public static byte[] hmacSha1(String data, String key) {
        try {
            byte[] keyBytes = toUtf8Bytes(key);
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, hmacSha1Name);
            Mac mac = Mac.getInstance(hmacSha1Name);
            mac.init(signingKey);
            return mac.doFinal(toUtf8Bytes(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes two characters per byte from the given 16-entry table, so the output is twice the
     * input length.
     */
    static char[] encodeHexWithDigits(byte[] data, char[] digits) {

        int length = data.length;
        char[] out = new char[length << 1];

        for (int i = 0, j = 0; i < length; i++) {
            // Masking before the shift drops the sign extension of the promoted byte: byte -1
            // becomes int 0xFFFFFFFF, is masked to 0xF0 and shifted to 15, which picks f.
            int value = (data[i] & highNibbleMask) >>> nibbleShift;
            out[j++] = digits[value];
            value = data[i] & lowNibbleMask;
            out[j++] = digits[value];
        }

        return out;
    }

    static int hexDigitValue(char digit, int index) {
        int value = Character.digit(digit, hexRadix);
        if (value == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character "
                    + digit + " at index " + index);
        }
        return value;
    }

    /**
     * Expects a start;end pair such as 1000;2000, giving {1000, 2000}; fewer than two parts throws
     * ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
     */
    static long[] parseKeyTime(String keyTimeString) {
        String[] timeStringPair = keyTimeString.split(";");
        return new long[] {
                Long.parseLong(timeStringPair[0]),
                Long.parseLong(timeStringPair[1])
        };
    }
    private static final char[] lowerHexDigits = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    private static final char[] upperHexDigits = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns the digest as unwrapped Base64
     * text; a missing file or any exception while reading yields the initial empty string instead
     * of an error.
     */
    public static String computeFileDigest(File uploadFile) {
        String string = "";
        int numRead = 0;
        byte[] buf = new byte[bufferSize];
        try {
            if (!uploadFile.exists()) {
                return string;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fin = new FileInputStream(uploadFile);
            while ((numRead = fin.read(buf, 0, bufferSize)) != -1) {
                digest.update(buf, 0, numRead);
            }
            fin.close();
            byte[] sign = Base64.encode(digest.digest(), Base64.NO_WRAP);
            return new String(sign, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return string;
        }
    }

    /**
     * URLEncoder encodes spaces as +, so the value is split on spaces, each piece is encoded
     * separately and the pieces are rejoined with %20. Null or empty input is returned unchanged,
     * and an unsupported encoding yields null.
     */
    public static String percentEncode(String value) {
        try {
            if (TextUtils.isEmpty(value))
                return value;

            StringBuilder encodedValue = new StringBuilder();
            // Limit -1 keeps trailing empty pieces, which is how leading and trailing spaces are
            // detected: " a" splits to ["", "a"] and "a " to ["a", ""].
            String[] splitValues = value.split(" ", -1);
            for (int index = 0, length = splitValues.length; index < length; index++) {
                // A leading space leaves an empty first piece that contributes only %20, so " a"
                // becomes %20a.
                if ((index == 0) && ("".equals(splitValues[index]))) {
                    encodedValue.append("%20");
                    continue;
                }

                // A trailing space leaves an empty last piece; the %20 already added after the
                // previous piece stands for it, so "a " becomes a%20 and " " becomes %20.
                if (((length > 1) && (index == length - 1) && ("".equals(splitValues[index])))) {
                    break;
                }

                encodedValue.append(URLEncoder.encode(splitValues[index], "UTF-8"));
                if (index != length - 1)
                    encodedValue.append("%20");
            }

            String newValue = encodedValue.toString();
            newValue = newValue.replaceAll("\\*", "");
            return newValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
