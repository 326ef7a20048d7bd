package com.draravio.ad.adsdk.bean;

import android.graphics.Bitmap;

/**
 * A bookshelf ad handed to the host, which draws it itself. meta is the material's meta map as
 * JSON.
 */
public class Shujia {

    private String title;
    private String jumpurl;
    private String imgName;
    private Bitmap bitmap;
    private String description;
    private String meta;

    public Shujia(String title, String jumpurl, String imgName, Bitmap bitmap, String description, String meta) {
        this.title = title;
        this.jumpurl = jumpurl;
        this.imgName = imgName;
        this.bitmap = bitmap;
        this.description = description;
        this.meta = meta;
    }
}
