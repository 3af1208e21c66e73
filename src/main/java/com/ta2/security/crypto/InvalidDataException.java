/*
 * Checked exception that carries only a message; DESUtil.decrypt throws it.
 */
package com.ta2.security.crypto;

/**
 * The data given to a decoder cannot be decoded.
 */
public class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
