/*
 * Unchecked wrapper for keystore and cipher failures that keeps the original cause.
 */
package com.adobe.ims.push.android.service;

class EncryptionServiceException extends RuntimeException {

    EncryptionServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
