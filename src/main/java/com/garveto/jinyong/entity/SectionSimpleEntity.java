package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * Slim section: id, number and title. Serializable because BookmarkEntity, HistoryTo and
 * LiveSchedulesTo carry it.
 */
public class SectionSimpleEntity implements Serializable {

    private int id;
    private int number;
    private String title;

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }
}
