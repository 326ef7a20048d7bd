/*
 * Builds the discovery list of topics, where each row shows a topic title above a nested grid of
 * up to three of that topic's contents. setEditorsPicksBean supplies the topic list that the outer
 * rows, every inner grid and both click handlers read. Rows appear only after it is called,
 * because getCount reports zero while the list is null. Each outer bind creates a fresh MyAdapter
 * for that row's position, which looks the topic up again in the same shared list. Tapping a row
 * header opens TopicActivity for that topic, and tapping a cover opens the book or bundle detail
 * screen.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.activity.discovery.TopicActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.entity.BookBaseEntity;
import com.garveto.jinyong.to.BookSimpleBundleEntity;
import com.garveto.jinyong.to.TopicContentsTo;
import com.garveto.jinyong.to.TopicTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryGridViewTopicAdapter extends BaseAdapter {

    private Context context;
    private List<String> list = new ArrayList<>();

    /**
     * Shared by the outer rows, each MyAdapter and both click handlers, and replaced as a whole by
     * setEditorsPicksBean.
     */
    private List<TopicTo> topics;
    public DiscoveryGridViewTopicAdapter(Context context){
        this.context = context;
    }
    /**
     * Swaps in a new topic list and asks the views to rebind. Passing null empties the list,
     * because getCount then returns 0.
     */
    public void setEditorsPicksBean(List<TopicTo> topics){
        this.topics= topics;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return topics!=null?topics.size():0;
    }
    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the topic list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(DiscoveryGridViewTopicAdapter.this.context).inflate(R.layout.item_topic, parent, false);
            holder = new Holder(convertView, position);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        TopicTo httpDiscovery1Entity = topics.get(position);
        // A recycled row may still carry another topic's index, so the position is rewritten on
        // every bind. onClick reads it to choose which topic to open.
        holder.position = position;
        holder.adapter = new MyAdapter(position);
        holder.title.setText(httpDiscovery1Entity.getTitle());
        // The grid adapter is rebuilt for the current position and attached, together with the
        // row-header listener, on every bind.
        holder.dg.setAdapter(holder.adapter);
        holder.ll_editor_picks.setOnClickListener(holder);

        return convertView;
    }
    /**
     * Caches a row's views and also serves as the header click listener, reading the topic at its
     * current position from the shared list when clicked.
     */
    private class Holder implements View.OnClickListener{
        private MyGridView dg;
        private TextView title;
        private MyAdapter adapter;
        private int position;
        private LinearLayout ll_editor_picks;

        public Holder(View convertView,int position){
            dg = (MyGridView) convertView.findViewById(R.id.dg);
            title = (TextView) convertView.findViewById(R.id.title);
            this.position = position;
            adapter = new MyAdapter(position);
            ll_editor_picks = (LinearLayout) convertView.findViewById(R.id.ll_editor_picks);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_editor_picks:
                     TopicTo topic = topics.get(position);
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("id", topic.getId());
                    intent.putExtra("title", topic.getTitle());
                    context.startActivity(intent);
                    break;
            }
        }
    }
    /**
     * Grid adapter over one topic's contents, fixed at construction to the topic at the parent
     * row's index. It keeps that topic and its contents list, so a later setEditorsPicksBean only
     * reaches the grid once the outer row rebinds and builds a new MyAdapter.
     */
    private class MyAdapter extends BaseAdapter{
        private List<TopicContentsTo> topicContentsBeens;
        private TopicTo topic;
        private int parentpositon;
        public MyAdapter(int positon){
            this.parentpositon = positon;
            topic = topics.get(parentpositon);
            topicContentsBeens = topic.getTopic_contents();
        }

        @Override
        public int getCount() {
            int count = 0;
            if(topicContentsBeens!=null){
                // Shows at most three cells: 5 contents give 3, 2 contents give 2, and a null list
                // gives 0.
                count = topicContentsBeens.size()>3?3:topicContentsBeens.size();
            }else {
                count = 0;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return topic.getTopic_contents().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DiscoveryGridViewTopicAdapter.this.context).inflate(R.layout.item_topic_content, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Each content's product may hold a book, a bundle or both. The cover, recommendation
            // text and name are taken from whichever one is present.
            BookBaseEntity book = topicContentsBeens.get(position).getProduct().getBook();
            BookSimpleBundleEntity bundle = topicContentsBeens.get(position).getProduct().getBundle();
            if(book!=null){
                ImageLoaderUtils.display(DiscoveryGridViewTopicAdapter.this.context,holder.iv_book_cover, book.getCover());
                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());
                holder.tv_bookname.setText(book.getTitle());
            }
            // Runs after the book branch, so when both are set, the bundle's cover and title are
            // the ones left on screen.
            if(bundle!=null){
                ImageLoaderUtils.display(DiscoveryGridViewTopicAdapter.this.context,holder.iv_book_cover, bundle.getCover());
                holder.tv_book_tuijianyu.setText(topic.getTopic_contents().get(position).getContent());
                holder.tv_bookname.setText(bundle.getTitle());
            }
            holder.iv_book_cover.setOnClickListener(holder);
            return convertView;
        }
        /**
         * Caches a cell's views and acts as the cover click listener. position is the index passed
         * when this cell view was inflated.
         */
        private class ViewHolder implements View.OnClickListener {
            private ImageView iv_book_cover;
            private TextView tv_bookname;
            private TextView tv_book_tuijianyu;
            private TextView title;
            private LinearLayout ll_editor_picks;

            private int position;
            public ViewHolder(View convertView,int position){
                iv_book_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
                tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
                tv_book_tuijianyu = (TextView) convertView.findViewById(R.id.tv_book_tuijianyu);
                title = (TextView) convertView.findViewById(R.id.title);
                ll_editor_picks = (LinearLayout) convertView.findViewById(R.id.ll_editor_picks);

                this.position = position;
            }


            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.iv_book_cover:
                        BookBaseEntity book = topicContentsBeens.get(position).getProduct().getBook();
                        BookSimpleBundleEntity bundle = topicContentsBeens.get(position).getProduct().getBundle();
                        // Unlike the display code, the click prefers the book. A bundle opens only
                        // when the product has no book, and nothing starts when both are null.
                        if (book != null) {
                            intent.putExtra("bookId", book.getId());
                            intent.putExtra("title", book.getTitle());
                            intent.setClass(DiscoveryGridViewTopicAdapter.this.context, BookDetailsActivity.class);
                            DiscoveryGridViewTopicAdapter.this.context.startActivity(intent);
                        } else if (bundle != null) {
                            intent.putExtra("bundleId", bundle.getId());
                            intent.putExtra("title", bundle.getTitle());
                            intent.setClass(DiscoveryGridViewTopicAdapter.this.context,BundleActivity.class);
                            DiscoveryGridViewTopicAdapter.this.context.startActivity(intent);
                        }
                        break;

                }

            }
        }
    }
}
