/*
 * Wraps a list of BookmarkTo entries under the name books; the getter returns the stored list
 * itself.
 */
package com.garveto.jinyong.to;

import java.util.List;

public class BookmarksTo {
    private List<BookmarkTo> books;


    public List<BookmarkTo> getBooks() {
        return books;
    }

    public void setBooks(List<BookmarkTo> books) {
        this.books = books;
    }
}
