package com.draravio.ad.adsdk.net.exception;

/**
 * A body that does not match the length the server declared.
 */
public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}
