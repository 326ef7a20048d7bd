/*
 * Plain holder for a bookmark: which section it points to (by id and number), an offset within it,
 * a comment, a lastModified string and the section's title.
 */
package com.garveto.jinyong.dao;

/**
 * ================================================
 * <p>
 * 书签实体
 * <p>
 * ================================================
 */
public class Bookmark extends BaseDao {

    public int sectionId;
    public int sectionNumber;
    public int offset;
    public String comment;
    public int bookmarkId;
    public String lastModified;
    public String sectionTitle;

}
