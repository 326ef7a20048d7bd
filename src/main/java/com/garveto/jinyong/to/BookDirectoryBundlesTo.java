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

    /** The name of the label at index (0 language, 1 form), or null when the bundle has fewer labels. */
    public String getLabelName(int index) {
        return index < labels.size() ? labels.get(index).getName() : null;
    }

    public List<BookSimpleEntity> getBooks() {
        return books;
    }
}
