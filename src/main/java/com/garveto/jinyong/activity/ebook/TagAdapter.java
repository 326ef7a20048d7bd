/*
 * Supplies one item_tag TextView per label to a flow tag layout, reading labels from the list
 * SuperAdapter holds; onlyAddAll grows that list in place and getView reuses recycled views.
 */
package com.garveto.jinyong.activity.ebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.adapter.SuperAdapter;
import com.garveto.jinyong.entity.LabelEntity;
import com.garveto.jinyong.widget.lablelayout.OnInitSelectedPosition;

import java.util.List;

/**
 * Label chips of the shelf filters' FlowTagLayouts; each shows the label's name. No label starts
 * selected.
 */
public class TagAdapter<T extends LabelEntity> extends SuperAdapter<T> implements OnInitSelectedPosition {

    public TagAdapter(Context context) {
        super(context);
    }

    /**
     * Appends the labels and redraws.
     */
    public void onlyAddAll(List<T> labels) {
        // Appends to whichever list SuperAdapter currently holds, so a list a caller handed over
        // through setDatas grows too.
        datas.addAll(labels);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views skip inflation; the cast below needs item_tag's root to be a
            // TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        return false;
    }
}
