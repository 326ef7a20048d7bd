package com.garveto.jinyong.util;

/**
 * Stand-in for the IabHelper sample's Inventory: the store's products by SKU (none here).
 */
public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
