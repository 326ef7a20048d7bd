package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.entity.LabelEntity;

import java.util.List;

/**
 * A bundle inside a book-store collection: its labels and books.
 */
public class BookDirectoryBundlesTo {

    private List<LabelEntity> labels;
    private List<BookSimpleEntity> books;

    public List<LabelEntity> getLabels() {
        return labels;
    }

    public List<BookSimpleEntity> getBooks() {
        return books;
    }
}
