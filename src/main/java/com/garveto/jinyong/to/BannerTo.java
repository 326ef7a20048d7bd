package com.garveto.jinyong.to;

/**
 * A discovery banner: its picture, title and the product it opens.
 */
public class BannerTo {

    private String title;
    private String cover;
    private HomeProductTo product;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public HomeProductTo getProduct() {
        return product;
    }
}
