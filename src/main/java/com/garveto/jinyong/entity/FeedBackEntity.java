package com.garveto.jinyong.entity;

/**
 * One feedback of the user; created_at is "yyyy-MM-dd HH:mm:ss".
 */
public class FeedBackEntity {

    private int id;
    private String content;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
