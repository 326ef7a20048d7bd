/*
 * Wraps a list of BookSimpleEntity items under purchased_books and extends BaseDao. The list is
 * stored and returned by reference, so edits made through the getter change this object's data.
 */
package com.garveto.jinyong.to;

import com.garveto.jinyong.dao.BaseDao;
import com.garveto.jinyong.entity.BookSimpleEntity;

import java.util.List;

public class PurchasedBookTo extends BaseDao {
    private List<BookSimpleEntity> purchased_books;

    public List<BookSimpleEntity> getPurchased_books() {
        return purchased_books;
    }

    public void setPurchased_books(List<BookSimpleEntity> purchased_books) {
        this.purchased_books = purchased_books;
    }
}
