package com.garveto.jinyong.entity;

/**
 * An event in the discovery page and the event list.
 */
public class EventEntity {

    private int id;
    private String title;
    private String subtitle;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCover() {
        return cover;
    }
}
