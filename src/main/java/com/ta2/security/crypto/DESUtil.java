/*
 * decrypt ignores both arguments and throws InvalidDataException on every call, so any caller must
 * handle the exception.
 */
package com.ta2.security.crypto;

public class DESUtil {
    /**
     * Decoder of the app's hidden config: by the user's rule it is no working decoder and always throws.
     */
    public static String decrypt(String key, String data) throws InvalidDataException {
        throw new InvalidDataException("config decoding is not available");
    }
}
