/*
 * Unlike the other holders here, every field has a setter, so a collection can be built or edited
 * in code as well as read. getBundles returns the stored list itself, so changes made through it
 * affect this object.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * A book-store collection of bundles.
 */
public class CollectionsTo {

    private int id;
    private String title;
    private String cover;
    private List<BookDirectoryBundlesTo> bundles;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<BookDirectoryBundlesTo> getBundles() {
        return bundles;
    }

    public void setBundles(List<BookDirectoryBundlesTo> bundles) {
        this.bundles = bundles;
    }
}
