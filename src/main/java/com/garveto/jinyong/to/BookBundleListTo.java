/*
 * Wraps a single list of BookBundleTo entries; the getter hands back the very list the setter
 * stored, not a copy.
 */
package com.garveto.jinyong.to;

import java.util.List;

public class BookBundleListTo {
    private List<BookBundleTo> bundles;

    public List<BookBundleTo> getBundles() {
        return bundles;
    }

    public void setBundles(List<BookBundleTo> bundles) {
        this.bundles = bundles;
    }
}
