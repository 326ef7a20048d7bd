/*
 * Read-only holder of a topic; the getters return the stored id, title and entry list as they are,
 * with no defaults.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * A discovery topic with its entries.
 */
public class TopicTo {

    private int id;
    private String title;
    private List<TopicContentsTo> topic_contents;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<TopicContentsTo> getTopic_contents() {
        return topic_contents;
    }
}
