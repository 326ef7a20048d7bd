/*
 * Shows each reply in the platform's two-line list item, with content in text1 and creation time
 * in text2, reading rows from the list given to the constructor.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garveto.jinyong.entity.ReplyFeedbackEntity;

import java.util.List;

/**
 * Replies to one feedback: content and time. The host fills the list it passed in and
 * notifies.
 */
public class FeedbackReplyAdapter extends SuperAdapter<ReplyFeedbackEntity> {

    public FeedbackReplyAdapter(Context context, List<ReplyFeedbackEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only fresh rows are inflated; recycled ones are rebound in place.
            convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
        }
        // created_at is shown as received, with no reformatting.
        ReplyFeedbackEntity reply = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(reply.getContent());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(reply.getCreated_at());
        return convertView;
    }
}
