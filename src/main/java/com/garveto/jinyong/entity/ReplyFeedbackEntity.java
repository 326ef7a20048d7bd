package com.garveto.jinyong.entity;

/**
 * One reply to a feedback, an item of the bare array FeedbackReplyListTo.
 */
public class ReplyFeedbackEntity {

    private String content;
    private String created_at;

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
