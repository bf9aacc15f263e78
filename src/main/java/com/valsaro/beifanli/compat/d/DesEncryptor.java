/*
 * Encrypts a string with a DES key built from key text that SecurityUtils.decrypt recovers, and
 * returns the ciphertext as Base64. On any exception it returns the input unchanged, so the return
 * value alone does not show whether encryption happened.
 */
package com.valsaro.beifanli.compat.d;

import android.util.Base64;

import com.valsaro.minebex.utils.SecurityUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 使用DES加密字符串，结果以Base64输出，失败时返回原文
 */
public class DesEncryptor {
    private static final String encryptedKeyText = "UfAt479ZOMiALWd9L5bDyg==";

    public static String encrypt(String plainText) {
        try {
            SecureRandom sr = new SecureRandom();
            // String.getBytes uses the platform default charset for both key and plaintext;
            // DESKeySpec reads the first 8 bytes and throws if fewer are present, which leads to
            // returning the plaintext.
            String keyEncode = SecurityUtils.decrypt(encryptedKeyText);
            //构建DESKeySpec 对象
            DESKeySpec dks = new DESKeySpec(keyEncode.getBytes());
            //获取秘钥生产工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            //生产密钥
            SecretKey key = keyFactory.generateSecret(dks);
            //获取加密对象Cipher
            Cipher cipher = Cipher.getInstance("DES");
            //用密钥 和随机数初始化Cipher 对象 工作模式 加密
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            //获取加密后的数据
            byte[] encryptedData = cipher.doFinal(plainText.getBytes());
            // Base64.DEFAULT wraps lines and ends with a newline, so the result carries line
            // breaks.
            return new String(Base64.encode(encryptedData, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }
}
