/*
 * Wraps the standard Java RSA APIs for 1024-bit key generation, SHA1withRSA signing and
 * verification, and RSA/ECB/PKCS1Padding encryption and decryption. Keys come as Base64 strings,
 * PKCS#8 for private and X.509 for public, as getPrivateKeyString and getPublicKeyString produce
 * them. They can also come from PEM asset files, which readKeyBody strips of armor lines before
 * parsePublicKey decodes them. One PKCS#1 operation handles only a limited size, so the
 * multi-block methods cut data into fixed chunks and join the outputs.
 */
package com.valsaro.minebex.module.hybird;

import android.content.Context;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.Base64Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtils {
    /**
     * 非对称密钥算法
     */
    public static final String ALGORITHM_RSA = "RSA";

    /**
     * 公钥
     */
    private static final String PUBLIC_KEY_MAP_KEY = "RSAPublicKey";

    /**
     * 私钥
     */
    private static final String PRIVATE_KEY_MAP_KEY = "RSAPrivateKey";

    /**
     * RSA算法
     */
    public static final String SIGN_ALGORITHM = "SHA1withRSA";

    /**
     * RSA最大加密明文大小
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * RSA最大解密密文大小
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * 初始化密钥对
     *
     * @return Map 甲方密钥的Map
     */
    public static Map<String, Object> generateKeyPairMap() throws Exception {
        // 实例化密钥对生成器
        KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance(ALGORITHM_RSA);
        // 初始化密钥对生成器
        keyPairGenerator.initialize(1024);
        // 生成密钥对
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        // 甲方公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // 甲方私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // 将密钥存储在map中
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        // Values are key objects, not strings, stored under fixed names that getPublicKeyString
        // and getPrivateKeyString read back; 1024 bits gives the 128-byte blocks the cipher
        // methods assume.
        keyMap.put(PUBLIC_KEY_MAP_KEY, publicKey);
        keyMap.put(PRIVATE_KEY_MAP_KEY, privateKey);
        return keyMap;
    }

    /**
     * 签名
     *
     * @param data       待签名数据
     * @param privateKey 私钥
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        // 解密由base64编码的私钥
        byte[] keyBytes = Base64Utils.decode(privateKey);
        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // KEY_ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        // 取私钥匙对象
        PrivateKey privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        // The private key parsed from Base64 PKCS#8 text signs the bytes, and the signature is
        // returned Base64-encoded, the form verify takes.
        signature.initSign(privateKey2);
        signature.update(data);

        return Base64Utils.encode(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param content 原文
     * @param sign    签名
     */
    public static boolean verify(String content, String sign) throws Exception {
        // Checks a Base64 SHA1withRSA signature over content against the key in the asset
        // rsa_public_key.pem, read again on every call. content becomes bytes in the platform
        // default charset, so signer and verifier must agree on it. Returns false on mismatch and
        // throws on unreadable key or signature text.
        InputStream inPublic = AppGlobals.getApplication().getResources().getAssets()
                .open("rsa_public_key.pem");
        byte data[] = content.getBytes();
        byte[] keyBytes;
        String publicKey = readKeyBody(inPublic);
        inPublic.close();
        keyBytes = Base64Utils.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PublicKey publicKey2 = keyFactory.generatePublic(keySpec);

        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(publicKey2);
        signature.update(data);
        return signature.verify(Base64Utils.decode(sign));
    }

    /**
     * 私钥解密
     *
     * @param encryptedData 已加密数据
     * @param privateKey    私钥(BASE64编码)
     */
    public static byte[] decryptWithPrivateKey(byte[] encryptedData, String privateKey) throws Exception {
        // Reverses encryption done with the matching public key, such as
        // encryptWithPublicKeyAsset.
        byte[] keyBytes = Base64Utils.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        Key privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey2);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // A 1024-bit key gives 128-byte ciphertext blocks, each decrypted by its own doFinal.
            // Example: 384 bytes give calls at offsets 0, 128 and 256. A length that is not a
            // multiple of 128 leaves a short last block, and doFinal throws on it.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count, giving 0, 128, 256 as blocks are
            // consumed.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    /**
     * 公钥解密
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥(BASE64编码)
     */
    public static byte[] decryptWithPublicKey(byte[] encryptedData, String publicKey) throws Exception {
        // Reverses encryptWithPrivateKey given the matching Base64 X.509 public key, using the
        // same 128-byte steps as decryptWithPrivateKey.
        byte[] keyBytes = Base64Utils.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        Key publicKey2 = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey2);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(encryptedData, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    /**
     * Decrypts Base64 ciphertext with a public key read from the named asset and returns UTF-8
     * text. Any failure returns "" after printing the stack trace. Failures include a missing
     * asset, a bad key, and a null from decryptBlock, which makes the String constructor throw.
     */
    public static String decryptFromAsset(String encryptContent, String keyfileName, Context pContext){
        String decryptContent = "";
        try {
            InputStream in = pContext.getResources().getAssets().open(keyfileName);
            PublicKey publicKey = loadPublicKey(in);
            in.close();
            //解密
            byte[] decryptByte = decryptBlock(Base64Utils.decode(encryptContent), publicKey);
            //转为正常可读的文字
            decryptContent = new String(decryptByte, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();// 解密失败
        }
        return decryptContent;
    }

    public static String decryptWithRouterKey(String encryptContent, Context pContext){
        // Fixed-asset form of decryptFromAsset using router_public_key.pem.
        return decryptFromAsset(encryptContent, "router_public_key.pem", pContext);
    }

    /**
     * 公钥加密
     *
     * @param ctx      android Context
     * @param content  待加密内容
     */
    public static String encryptWithPublicKeyAsset(String content, Context ctx) throws Exception {
        // Encrypts with the key in public_key.pem and returns Base64. PKCS#1 v1.5 padding takes 11
        // of a 1024-bit key's 128 bytes, hence 117-byte plaintext chunks, each becoming a 128-byte
        // block. Example: 300 bytes give chunks of 117, 117 and 66, so 384 bytes of ciphertext
        // result.
        byte[] jsonByteArray = content.getBytes();
        InputStream in = ctx.getResources().getAssets().open("public_key.pem");//不同的key文件，就变成了不同key的加密，就是说解密时就要用不同的key文件。
        PublicKey publicKey = loadPublicKey(in);
        in.close();

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = jsonByteArray.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;

        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(jsonByteArray, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(jsonByteArray, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);

            // Pre-increment bumps the chunk count before multiplying, so offsets run 0, 117, 234.
            offSet = ++i * MAX_ENCRYPT_BLOCK;
        }

        byte[] aa = out.toByteArray();
        out.close();

        //转为base64文字
        return Base64Utils.encode(aa);
    }

    /**
     * 私钥加密
     *
     * @param data       源数据
     * @param privateKey 私钥(BASE64编码)
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String privateKey) throws Exception {
        // Same 117-byte chunking as encryptWithPublicKeyAsset but with a Base64 PKCS#8 private
        // key; decryptWithPublicKey reverses it.
        byte[] keyBytes = Base64Utils.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        Key privateKey2 = keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey2);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * 取得私钥
     *
     * @return
     * @throws Exception
     */
    public static String getPrivateKeyString(Map<String, Object> map) throws Exception {
        // Returns the PKCS#8 encoding, in Base64, of the private key in a map from
        // generateKeyPairMap; a map lacking that entry throws NullPointerException.
        return Base64Utils.encode(((Key) map.get(PRIVATE_KEY_MAP_KEY)).getEncoded());
    }

    /**
     * 取得公钥
     *
     * @return
     * @throws Exception
     */
    public static String getPublicKeyString(Map<String, Object> map) throws Exception {
        // Public counterpart: the X.509 encoding in Base64, the form parsePublicKey and
        // decryptWithPublicKey accept.
        return Base64Utils.encode(((Key) map.get(PUBLIC_KEY_MAP_KEY)).getEncoded());
    }

    public static String encryptWithAssetPublicKey(String jsonString, Context ctx) throws Exception {
        InputStream in = ctx.getResources().getAssets().open("rsa_public_key.pem");
        PublicKey publicKey = loadPublicKey(in);
        in.close();

        // The transformation names ECB mode with PKCS#1 v1.5 padding, as the other cipher
        // methods use.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // One doFinal with no chunking, so the string's bytes must fit in a single block.
        byte[] data = cipher.doFinal(jsonString.getBytes());

        return Base64Utils.encode(data);
    }

    /**
     * Read errors and a null stream are rethrown as plain Exceptions with fixed messages; the
     * stream is left open for the caller to close.
     */
    public static PublicKey loadPublicKey(InputStream publicKeyStr) throws Exception {
        try {
            return parsePublicKey(readKeyBody(publicKeyStr));
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            throw new Exception("公钥输入流为空");
        }
    }

    /**
     * Base64-decodes X.509 key text into a PublicKey; an unknown algorithm, an invalid key and
     * null input each become a plain Exception with its own message.
     */
    public static PublicKey parsePublicKey(String pKey) throws Exception {
        try {
            byte[] buffer = Base64Utils.decode(pKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * Builds the Base64 body of a PEM file: lines starting with '-', such as the BEGIN and END
     * markers, are skipped, and every other line is appended followed by '\r'.
     */
    private static String readKeyBody(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder keyBuffer = new StringBuilder();
        String keyLine;
        while ((keyLine = br.readLine()) != null) {
            if (keyLine.startsWith("-")) {
                continue;
            }
            keyBuffer.append(keyLine);
            keyBuffer.append('\r');
        }

        return keyBuffer.toString();
    }

    /**
     * Decrypts in a single doFinal, so input must be one 128-byte block for a 1024-bit key; any
     * exception yields null instead of propagating.
     */
    public static byte[] decryptBlock(byte[] encryptedData, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            return cipher.doFinal(encryptedData);
        } catch (Exception ex) {
            return null;
        }
    }
}
