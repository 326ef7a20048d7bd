/*
 * Wraps a single events list; getEvents returns null when it was never filled.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.EventEntity;

import java.util.List;

/**
 * Answer of /events.
 */
public class EventListTo {

    private List<EventEntity> events;

    public List<EventEntity> getEvents() {
        return events;
    }
}
