/*
 * Plain holder for one listening-history record: the book and section, a position within it as an
 * offset plus a float progress, and the volume's title and cover.
 */
package com.garveto.jinyong.dao;

/**
 * ================================================
 * <p>
 * 听书历史实体
 * <p>
 * ================================================
 */
public class History extends BaseDao {

    public int sectionId;
    public int bookId;
    public int sectionNumber;
    public int offset;
    public float progress;
    public String lastModified;
    public String volumeTitle;
    public String coverImage;

}
