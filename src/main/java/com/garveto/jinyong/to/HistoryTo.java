/*
 * Records one history entry: a book, a section, an int offset, a double progress and a
 * last-modified string, each stored as given with no range checks. It extends BaseDao and is
 * Serializable, and MyHistoryListTo gathers these entries into a list.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.entity.SectionSimpleEntity;

import java.io.Serializable;

public class HistoryTo extends BaseDao implements Serializable {

    private BookSimpleEntity book;
    private SectionSimpleEntity section;
    /**
     * offset and progress default to 0 and 0.0 when never set, which looks the same as an explicit
     * zero.
     */
    private int offset;
    private double progress;
    /**
     * Kept as a plain String, so no date parsing or validation happens here; the accessors keep
     * the underscore, as in getLast_modified.
     */
    private String last_modified;

    public BookSimpleEntity getBook() {
        return book;
    }

    public void setBook(BookSimpleEntity book) {
        this.book = book;
    }

    public SectionSimpleEntity getSection() {
        return section;
    }

    public void setSection(SectionSimpleEntity section) {
        this.section = section;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }
}
