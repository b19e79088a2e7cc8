package com.adobe.ims.push.android.service;

/**
 * Thrown when StorageService methods cause exception.
 */
class StorageServiceException extends RuntimeException {

    /**
     * Unchecked, so storage callers are not forced to handle it.
     */
    StorageServiceException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
