package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;

import java.util.List;

/**
 * A bundle with its books (/bundles and /bundles/{id}).
 */
public class BookBundleTo extends BookSimpleBundleEntity {

    private List<BookSimpleEntity> books;

    public List<BookSimpleEntity> getBooks() {
        return books;
    }
}
