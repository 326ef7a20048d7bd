/*
 * Read-only book header of id, title and cover plus its bookmark list; there are no setters, and
 * the list is null, not empty, when never filled.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookmarkEntity;

import java.util.List;

/**
 * A book with the user's bookmarks in it.
 */
public class BookmarkTo {

    private int id;
    private String title;
    private String cover;
    private List<BookmarkEntity> bookmarks;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public List<BookmarkEntity> getBookmarks() {
        return bookmarks;
    }
}
