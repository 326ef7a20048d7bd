/*
 * Mutable section data: Gson or callers set the fields, while getters expose only some of them,
 * since bookId, descriptor and file_size have setters but no getters.
 */
package com.garveto.jinyong.entity;

import java.io.Serializable;

/**
 * A section of a book as the server sends it (snake_case keys). Serializable: section lists are
 * put in intents.
 */
public class SectionEntity implements Serializable {

    private int id;
    /**
     * Unlike the snake_case fields, bookId is camelCase, so Gson's default naming binds it only to
     * a key spelled bookId.
     */
    private int bookId;
    /**
     * The section's order in the book; bookmarks sort by it, and the player receives it as
     * "position".
     */
    private int number;
    private String title;
    private String descriptor;
    private int price;
    private int file_size;
    private int length;
    /**
     * Gson reads the key is_free; both getters below return this one field.
     */
    private boolean is_free;
    private boolean has_purchased;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Callers use both names, isIs_free and is_free.
     */
    public boolean isIs_free() {
        return is_free;
    }

    /**
     * Must keep returning the same value as isIs_free, or callers would disagree.
     */
    public boolean is_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public void setHas_purchased(boolean has_purchased) {
        this.has_purchased = has_purchased;
    }
}
