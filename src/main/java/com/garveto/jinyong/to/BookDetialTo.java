/*
 * Read-only holder of a book's details: scalar fields plus three lists, with getters only, so
 * every value comes from whatever populates the fields. Unset numbers read as 0, booleans as
 * false, and strings, dialect and lists as null, so callers must check each list before iterating.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.entity.SectionEntity;

import java.util.List;

/**
 * Answer of /books/{id}: the book with its sections, comments and packages.
 */
public class BookDetialTo {

    private int id;
    private String title;
    private String cover;
    private String author;
    private String recorder;
    private String descriptor;
    /**
     * The dialect is a label: only its name is shown.
     */
    private LabelEntity dialect;
    /**
     * Prices are whole ints; nothing here compares price with full_price or derives one from the
     * other.
     */
    private int price;
    private int full_price;
    /**
     * count_of_sections is its own number and is not checked against the size of sections.
     */
    private int count_of_sections;
    /**
     * An int, so sizes above Integer.MAX_VALUE cannot be held.
     */
    private int total_file_size;
    /**
     * Reads false when the field was never filled.
     */
    private boolean has_purchased;
    private List<SectionEntity> sections;
    private List<CommentsTo> comments;
    private List<PackageTo> packages;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getRecorder() {
        return recorder;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public LabelEntity getDialect() {
        return dialect;
    }

    public int getPrice() {
        return price;
    }

    public int getFull_price() {
        return full_price;
    }

    public int getCount_of_sections() {
        return count_of_sections;
    }

    public int getTotal_file_size() {
        return total_file_size;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public List<SectionEntity> getSections() {
        return sections;
    }

    public List<CommentsTo> getComments() {
        return comments;
    }

    public List<PackageTo> getPackages() {
        return packages;
    }
}
