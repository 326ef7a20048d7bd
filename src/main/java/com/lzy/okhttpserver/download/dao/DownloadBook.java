/*
 * Holds one row of the DownloadBook table. bookId is the primary key, and the cover, title,
 * section count and total size are plain columns. The sections that belong to the book are reached
 * through a lazy ORMLite foreign collection. That collection is backed by DownloadSection rows
 * whose bookId column holds this book's id.
 */
package com.lzy.okhttpserver.download.dao;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * @Description 书单的实体
 */
@DatabaseTable(tableName="DownloadBook")
public class DownloadBook {
    //添加一个book<--->section的一对多的关系
    @ForeignCollectionField(eager = false)
    private ForeignCollection<DownloadSection> downloadSections;

    @DatabaseField(columnName = "bookCover")
    private String bookCover;
    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;
    /**
     * Primary key, so createOrUpdate and update in DownloadBookDao find the existing row by this
     * value.
     */
    @DatabaseField(columnName = "bookId",id = true)                    //书的ID
    private int bookId;
    /**
     * These column names match the ones the version-1 migration SQL inserts into.
     */
    @DatabaseField(columnName = "countofsections")
    private int countofsections;
    @DatabaseField(columnName = "totalfilesize")
    private int totalfilesize;



    public void setDownloadSections(ForeignCollection<DownloadSection> downloadSections) {
        this.downloadSections = downloadSections;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getCountofsections() {
        return countofsections;
    }

    public void setCountofsections(int countofsections) {
        this.countofsections = countofsections;
    }

    /**
     * The collection is only filled when the object is loaded through a Dao, or when
     * setDownloadSections is called. A book built with new returns null here.
     */
    public Collection<DownloadSection> getDownloadSections() {
        return downloadSections;
    }

    public int getTotalfilesize() {
        return totalfilesize;
    }

    public void setTotalfilesize(int totalfilesize) {
        this.totalfilesize = totalfilesize;
    }
}
