/*
 * Binds EventEntity items to item_event views through a Holder that xUtils injects on first
 * inflation and that the view's tag keeps for reuse. setEvents replaces SuperAdapter's list with
 * the caller's own and redraws.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.EventEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Events (Discovery grid and the event list): cover, title and subtitle. Taps are the hosts'.
 */
public class DiscoveryGridViewEventAdapter extends SuperAdapter<EventEntity> {

    public DiscoveryGridViewEventAdapter(Context context) {
        super(context);
    }

    /**
     * Shows these events at once.
     */
    public void setEvents(List<EventEntity> events) {
        // The caller's list is kept, not copied, so later edits to it show after the next notify.
        setDatas(events);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled cells keep their Holder in the tag, so injection runs once per cell.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_event, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        EventEntity event = getItem(position);
        // All three fields are reset on each bind, so recycled cells show no stale event.
        ImageLoaderUtils.display(context, holder.event_cover, event.getCover());
        holder.event_title.setText(event.getTitle());
        holder.event_subtitle.setText(event.getSubtitle());
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.event_cover)
        public ImageView event_cover;
        @ViewInject(R.id.event_title)
        public TextView event_title;
        @ViewInject(R.id.event_subtitle)
        public TextView event_subtitle;
    }
}
