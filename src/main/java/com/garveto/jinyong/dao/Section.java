/*
 * Serializable holder for one section of a book: public fields, bean-style getters and setters
 * over those same fields, and a toString that lists them all. Because the fields are public, the
 * accessors add no checks, and a value written directly or through a setter ends up as the same
 * state.
 */
package com.garveto.jinyong.dao;

import java.io.Serializable;

public class Section extends BaseDao implements Serializable {

    /**
     * bookId : 1
     * sectionId : 24
     * sectionNumber : 2
     * sectionTitle : 第一章 雄峙中原
     * descriptor : 描述
     * price : 0
     * fileSize : 0
     * length : 0
     * isFree : false
     * hasPurchased : false
     */

    public int bookId;
    /**
     * sectionId identifies the section, while sectionNumber is its position within the book, as in
     * the sample above (id 24, number 2).
     */
    public int sectionId;
    public int sectionNumber;
    public String sectionTitle;
    public String descriptor;
    public int price;
    public int fileSize;
    public int length;
    public String url;
    /**
     * isFree and hasPurchased are held as booleans here, but the Section table stores them as
     * varchar text, so reading or writing rows needs a conversion.
     */
    public boolean isFree;
    public boolean hasPurchased;


    /**
     * Prints every field; sectionTitle, descriptor and url are quoted, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "Section{" +
                "bookId=" + bookId +
                ", sectionId=" + sectionId +
                ", sectionNumber=" + sectionNumber +
                ", sectionTitle='" + sectionTitle + '\'' +
                ", descriptor='" + descriptor + '\'' +
                ", price=" + price +
                ", fileSize=" + fileSize +
                ", length=" + length +
                ", url='" + url + '\'' +
                ", isFree=" + isFree +
                ", hasPurchased=" + hasPurchased +
                '}';
    }

    public int getBookId() {
        return bookId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getPrice() {
        return price;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getLength() {
        return length;
    }

    public String getUrl() {
        return url;
    }

    /**
     * This getter has the same name as the field isFree; Java keeps fields and methods in separate
     * namespaces, so both can exist.
     */
    public boolean isFree() {
        return isFree;
    }

    /**
     * A JavaBeans introspector reads isHasPurchased together with setHasPurchased as a property
     * named hasPurchased.
     */
    public boolean isHasPurchased() {
        return hasPurchased;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setHasPurchased(boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
    }

    /**
     * Together with isFree(), this forms a bean property named free, not isFree.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }
}
