/*
 * Holds one string, null until setContent runs; getContent returns it unchanged.
 */
package com.garveto.jinyong.rawentity;

/**
 * Body of POST /feedbacks/{id}/reply.
 */
public class ReplyFeedbackEntity {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
