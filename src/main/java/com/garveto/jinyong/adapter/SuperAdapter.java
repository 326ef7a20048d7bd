package com.garveto.jinyong.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: a context and the rows. Subclasses write getView.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;

    public SuperAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public SuperAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Keeps the caller's list itself (no copy): callers index their own list after a row was
     * removed here.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
