/*
 * Plain mutable holder with no logic. addDownloadBookTask copies its book fields into a
 * DownloadBook, its section fields into a DownloadSection, and fileName into the DownloadInfo. Its
 * values are read only when the task's URL is new.
 */
package com.lzy.okhttpserver.download.entity;

/**
 * The book and section data a new download task stores in DownloadBook and DownloadSection,
 * plus the file name.
 */
public class DownloadBookTo {
    /**
     * Also the key used to find an existing section row.
     */
    private int sectionId;
    private String bookCover;
    private String bookTitle;
    private String sectionTitle;
    /**
     * Copied into the book row. removeBookTask compares this id to decide whether the book row can
     * be deleted.
     */
    private int bookId;
    private int totalfilesize;
    private int countofsections;
    private int number;
    /**
     * Joined to the download folder to form targetPath. The encrypted copy in the audios folder
     * keeps the same name.
     */
    private String fileName;
    /**
     * Its getter is isfree(), which is copied to the section's free flag.
     */
    private boolean isfree;

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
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

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getTotalfilesize() {
        return totalfilesize;
    }

    public void setTotalfilesize(int totalfilesize) {
        this.totalfilesize = totalfilesize;
    }

    public int getCountofsections() {
        return countofsections;
    }

    public void setCountofsections(int countofsections) {
        this.countofsections = countofsections;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }
}
