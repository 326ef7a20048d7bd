/*
 * Serializable holder for a bookmark in the shape the sample shows: an id, an offset, a
 * last_modified string and a nested section reference. Field names follow the sample's snake_case
 * keys, so the accessors are getLast_modified and setLast_modified.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

public class BookmarkEntity implements Serializable {

    /**
     * id : 1
     * offset : 25
     * section : {"id":24,"book_id":1,"section_number":1,"section_title":"第一章 雄峙中原"}
     */

    private int id;
    private int offset;
    private String last_modified;
    /**
     * id : 24
     * book_id : 1
     * section_number : 1
     * section_title : 第一章 雄峙中原
     */

    private SectionSimpleEntity section;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns null until setSection has been called, because the field has no initializer.
     */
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

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

}
