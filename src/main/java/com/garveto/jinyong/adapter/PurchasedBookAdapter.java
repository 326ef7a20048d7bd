package com.garveto.jinyong.adapter;

import android.content.Context;

/**
 * The bought books: the same rows as BundleAdapter.
 */
public class PurchasedBookAdapter extends BundleAdapter {

    public PurchasedBookAdapter(Context context) {
        super(context);
    }
}
