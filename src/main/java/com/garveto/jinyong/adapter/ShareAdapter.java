/*
 * Backs a fixed list of share target names with a static array, each shown as an item_share text
 * view; positions and ids are array indices.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;

/**
 * The six share targets, in the order MoreActivity's clicks expect.
 */
public class ShareAdapter extends BaseAdapter {

    /**
     * Position 2 is QQ, for example; an entry added at the front would shift every tap by one.
     */
    private static final String[] TARGETS = {"朋友圈", "微信", "QQ", "QQ空间", "微博", "短信"};
    private Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TARGETS.length;
    }

    @Override
    public Object getItem(int position) {
        return TARGETS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast below needs item_share's root to be a TextView.
            convertView = View.inflate(context, R.layout.item_share, null);
        }
        ((TextView) convertView).setText(TARGETS[position]);
        return convertView;
    }
}
