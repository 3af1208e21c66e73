/*
 * Turns stored account text into Base64 ciphertext and back. Both directions share one cipher
 * setup, so only text produced by encrypt can be decrypted.
 */
package com.hy.sdk.crypt;

import com.hy.mid.http.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存账号文件的加解密：AES/CBC，应用内固定密钥，结果以 Base64 文本保存。
 */
public class TextCipher {

    /**
     * Both values are 16 ASCII bytes: the key length selects AES-128, and CBC needs a 16-byte IV.
     */
    private static final byte[] KEY = "hysdk.user.store".getBytes();
    private static final byte[] IV = "hysdk.user.iv.01".getBytes();

    public String encrypt(String text) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
        // Malformed or altered input makes Base64 decoding or the padding check throw, and the
        // exception goes to the caller.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private Cipher createCipher(int mode) throws Exception {
        // Cipher objects hold state, so a new one is made on each call rather than shared between
        // calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
