/*
 * Binds the user's FeedBackEntity items into two-line platform list rows, content above timestamp,
 * from the list the host passed to the constructor.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.entity.FeedBackEntity;

import java.util.List;

/**
 * My feedback: content and time. The host fills the list it passed in and notifies.
 */
public class MyFeedbackAdapter extends SuperAdapter<FeedBackEntity> {

    public MyFeedbackAdapter(Context context, List<FeedBackEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation and are rebound below.
            convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
        }
        // The timestamp string goes into text2 unchanged, so its server format is what users see.
        FeedBackEntity feedback = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(feedback.getContent());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(feedback.getCreated_at());
        return convertView;
    }
}
