package com.garveto.jinyong.entity;

/**
 * A book as the discovery page and the daily programs show it.
 */
public class BookBaseEntity {

    private int id;
    private String title;
    private String cover;
    private String recorder;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getRecorder() {
        return recorder;
    }
}
