/*
 * Wraps one EventEntity and serves as the reply_to type in MyEventCommentsTo.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.EventEntity;

public class ReplyToEventTo {
    private EventEntity event;

    public EventEntity getEvent() {
        return event;
    }

    public void setEvent(EventEntity event) {
        this.event = event;
    }
}
