/*
 * Holds three independently settable references: a BookSimpleBundleEntity, a BookBaseEntity and an
 * EventEntity. Each one is null until set, and nothing here requires any particular one, or only
 * one, to be filled.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookBaseEntity;
import com.garveto.jinyong.entity.EventEntity;

public class HomeProductTo {

    /**
     * BookSimpleBundleEntity has no import, so it resolves from this same package.
     */
    private BookSimpleBundleEntity bundle;
    private BookBaseEntity book;
    private EventEntity event;

    public EventEntity getEvent() {
        return event;
    }

    public void setEvent(EventEntity event) {
        this.event = event;
    }

    public BookSimpleBundleEntity getBundle() {
        return bundle;
    }

    public void setBundle(BookSimpleBundleEntity bundle) {
        this.bundle = bundle;
    }

    public BookBaseEntity getBook() {
        return book;
    }

    public void setBook(BookBaseEntity book) {
        this.book = book;
    }
}
