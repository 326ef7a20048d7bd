/*
 * Read-only event holder except for has_liked, whose setter lets code change the liked state on
 * this object without building a new one. Nothing here validates or parses any field.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * Answer of /events/{id}: the event with its comments.
 */
public class EventDetailTo {

    private int id;
    private String title;
    private String subtitle;
    private String detail;
    private String cover;
    private String creator;
    /**
     * Kept as raw text, with no parsing or format check here.
     */
    private String event_time;
    private String audio_file;
    private boolean has_liked;
    /**
     * Null, not empty, when never filled.
     */
    private List<CommentsTo> comments;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getCover() {
        return cover;
    }

    public String getCreator() {
        return creator;
    }

    public String getEvent_time() {
        return event_time;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public List<CommentsTo> getComments() {
        return comments;
    }
}
