package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * One image of a book. Serializable: a list of them is passed in the "images" extra.
 */
public class ImageEntity implements Serializable {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
