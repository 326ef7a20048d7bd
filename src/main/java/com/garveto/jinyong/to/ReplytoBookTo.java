/*
 * Wraps one BookSimpleEntity and serves as the reply_to type in MyBookCommentsTo.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;

public class ReplytoBookTo {

    private BookSimpleEntity book;

    public BookSimpleEntity getBook() {
        return book;
    }

    public void setBook(BookSimpleEntity book) {
        this.book = book;
    }
}
