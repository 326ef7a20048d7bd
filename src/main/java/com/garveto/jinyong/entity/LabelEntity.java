package com.garveto.jinyong.entity;

/**
 * A label (category, dialect ...) with its id and name.
 */
public class LabelEntity {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
