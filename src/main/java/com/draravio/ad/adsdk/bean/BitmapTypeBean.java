/*
 * Mutable holder with no constructor arguments: the image and its file name are set through
 * setters that return the bean, and the four text fields through plain void setters.
 */
package com.draravio.ad.adsdk.bean;

import android.graphics.Bitmap;

/**
 * A cached ad image with the texts stored beside it under its file name.
 */
public class BitmapTypeBean {

    private Bitmap bitmap;
    private String imgName;
    private String title;
    private String jumpurl;
    private String des;
    private String meta;

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returning this lets new BitmapTypeBean().setBitmap(b).setImgName(n) build the bean in one
     * expression.
     */
    public BitmapTypeBean setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public String getImgName() {
        return imgName;
    }

    public BitmapTypeBean setImgName(String imgName) {
        this.imgName = imgName;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns nothing, so the text fields are set in separate statements after any chain.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpurl() {
        return jumpurl;
    }

    public void setJumpurl(String jumpurl) {
        this.jumpurl = jumpurl;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }
}
