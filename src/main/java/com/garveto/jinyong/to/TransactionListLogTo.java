/*
 * Holds a purchase list; the getter returns the stored list itself, null if never set.
 */
package com.garveto.jinyong.to;

import java.util.List;

/**
 * Answer of /account/purchases.
 */
public class TransactionListLogTo {

    private List<TransactionLogTo> purchases;

    public List<TransactionLogTo> getPurchases() {
        return purchases;
    }
}
