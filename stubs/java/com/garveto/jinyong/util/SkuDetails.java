package com.garveto.jinyong.util;

/**
 * Stand-in for the IabHelper sample's SkuDetails: a store product's displayed price.
 */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
