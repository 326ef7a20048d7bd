/*
 * Carries one downloaded section's fields as public values, set directly and read back through
 * plain getters. The getters do no conversion, so a field that is never set reads as 0, null or
 * false.
 */
package com.garveto.jinyong.activity.download;

import com.garveto.jinyong.dao.BaseDao;

/**
 * One downloaded section of a book, as DownloadDetailsActivity lists it.
 */
public class DownloadSectionShow extends BaseDao {

    public int sectionId;
    public int sectionNumber;
    public String sectionTitle;
    public long filesize;
    public boolean isfree;

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public long getFilesize() {
        return filesize;
    }

    public boolean isfree() {
        return isfree;
    }
}
