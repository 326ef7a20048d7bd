package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * Slim book: id, title, cover and the title of its bundle. Serializable because HistoryTo and
 * LiveTo carry it.
 */
public class BookSimpleEntity implements Serializable {

    private int id;
    private String title;
    private String cover;
    private String bundle_title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getBundle_title() {
        return bundle_title;
    }
}
