/*
 * Computes MD5 digests and formats each as 32 lowercase hex characters.
 */
package com.ta2.security.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * MD5 digest as 32 lower-case hex digits.
     */
    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255, so -1 prints as ff rather than ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Failure returns "" instead of throwing, so callers have to check for an empty
            // string.
            return "";
        }
    }

    /**
     * MD5 of the UTF-8 bytes of the text.
     */
    public static String md5(String text) {
        try {
            // A null text throws NullPointerException at getBytes.
            return md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
