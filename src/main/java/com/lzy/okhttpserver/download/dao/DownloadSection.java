/*
 * Holds one row of the DownloadSection table. sectionId is the primary key, and the bookId column
 * links the section to its DownloadBook. That link is what DownloadBook's foreign collection reads
 * to list a book's sections.
 */
package com.lzy.okhttpserver.download.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DownloadSection")
public class DownloadSection {
    @DatabaseField(columnName = "url")
    private String url;                        //下载的URL链接
    @DatabaseField(columnName = "sectionTitle")
    private String sectionTitle;                        //  标题
    @DatabaseField(columnName = "isfree")
    private boolean isfree;                         //该段章节是否免费
    @DatabaseField(columnName = "number")
    private int number;
    /**
     * Primary key, so creating two sections with the same sectionId fails on the second insert.
     */
    @DatabaseField(columnName = "sectionId",id = true)              //该段章节的id
    private int sectionId;
    /**
     * Stores only the book's id in the bookId column. A section loaded from the database gets a
     * DownloadBook with just that id filled in. A null book is allowed, giving a section with no
     * book.
     */
    @DatabaseField(columnName = "bookId", foreign = true, canBeNull = true)                     //外键Book_id
    private DownloadBook downloadBook;


    public DownloadBook getDownloadBook() {
        return downloadBook;
    }

    public void setDownloadBook(DownloadBook downloadBook) {
        this.downloadBook = downloadBook;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter for the isfree column, named after the field.
     */
    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean freeSection) {
        this.isfree = freeSection;
    }


    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }
}
