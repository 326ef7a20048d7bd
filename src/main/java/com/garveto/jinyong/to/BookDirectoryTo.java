/*
 * Carries two separate lists, categories and collections, that are set and read independently, and
 * neither setter touches the other field. Each list stays null until its setter runs, and the
 * getters return the stored references unchanged.
 */
package com.garveto.jinyong.to;

import java.util.List;

public class BookDirectoryTo {
    private List<CategoriesTo> categories;
    private List<CollectionsTo> collections;

    public List<CategoriesTo> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesTo> categories) {
        this.categories = categories;
    }

    public List<CollectionsTo> getCollections() {
        return collections;
    }

    public void setCollections(List<CollectionsTo> collections) {
        this.collections = collections;
    }
}
