package com.draravio.ad.adsdk.bean;

import java.io.Serializable;

/**
 * The ad position an ad view was asked for.
 */
public class AdTypeInfoBean implements Serializable {

    private String posid;

    public AdTypeInfoBean(String posid) {
        this.posid = posid;
    }

    public String getPosid() {
        return posid;
    }
}
