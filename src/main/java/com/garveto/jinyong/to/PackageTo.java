/*
 * Holds a package's price data and its books, each book as a nested BooksBean. Both classes are
 * Serializable and every field is a primitive, a String or a List of BooksBean, so a package can
 * be serialized whole as long as the list implementation is serializable too.
 */
package com.garveto.jinyong.to;

import java.io.Serializable;
import java.util.List;

/**
 * A package of books sold together, as listed in a book's details. Serializable: it travels in
 * PackageActivity's "PACKAGE" extra.
 */
public class PackageTo implements Serializable {

    private int id;
    private String title;
    private String descriptor;
    /**
     * Prices are ints; full_price sits beside price but is not compared with it here.
     */
    private int price;
    private int full_price;
    private boolean has_purchased;
    private List<BooksBean> books;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public int getPrice() {
        return price;
    }

    public int getFull_price() {
        return full_price;
    }

    public boolean isHas_purchased() {
        return has_purchased;
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean implements Serializable {
        private int id;
        private String title;
        private String cover;
        private int price;
        private boolean has_purchased;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public int getPrice() {
            return price;
        }

        public boolean isHas_purchased() {
            return has_purchased;
        }

        /**
         * The only setter in the class: a book's purchase flag can change in place, independent of
         * the package's own has_purchased, which nothing here updates to match.
         */
        public void setHas_purchased(boolean has_purchased) {
            this.has_purchased = has_purchased;
        }
    }
}
