package com.garveto.jinyong.util;

/**
 * Stand-in for the IabHelper sample's Purchase: a store receipt (JSON) and its signature. None is
 * ever made here.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
