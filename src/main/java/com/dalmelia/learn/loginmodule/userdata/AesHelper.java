/*
 * Encrypts and decrypts the login data file's text with AES under one fixed key derived from SEED,
 * so every call and every run uses the same key.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录数据文件的加密：AES，结果为一行 Base64；无法解密的内容原样返回
 */
public class AesHelper {

    private static final String SEED = "com.dalmelia.learn.loginmodule.userdata";

    /**
     * Key is the first 16 bytes of the SHA-256 of SEED, giving AES-128; it is recomputed on each
     * call.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }

    public static String encrypt(String text) {
        // Null or empty input maps to "" both ways, so an empty value stays empty across a save
        // and load.
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Encryption failure is thrown unchecked, whereas decryption failure returns its
            // input.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Anything that fails to decode or decrypt, such as text that was never encrypted,
            // comes back unchanged.
            return text;
        }
    }
}
