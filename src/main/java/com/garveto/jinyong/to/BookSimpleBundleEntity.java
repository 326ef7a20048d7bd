/*
 * Three read-only fields with no setters; BookBundleTo inherits them and adds its book list.
 */
package com.garveto.jinyong.to;

/**
 * Slim bundle: id, title and cover.
 */
public class BookSimpleBundleEntity {

    private int id;
    private String title;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
