/*
 * Draws a cover grid from a caller-supplied book list and wires each cell to open
 * BookDetailsActivity. getView injects and caches a Holder per cell, binds cover and title, then
 * attaches a fresh click listener that captures that position's book. A recycled cell therefore
 * opens the book it now shows.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

/**
 * The books of one bundle on the shelf, as covers. Nothing else handles taps on this grid, so a
 * tap opens the book here; the details screen is titled with the collection's title.
 */
public class MyGrideViewAdapter extends SuperAdapter<BookSimpleEntity> {

    /**
     * Set once at construction and sent as the "title" extra whichever book is tapped.
     */
    private String collectionTitle;

    public MyGrideViewAdapter(Context context, List<BookSimpleEntity> books, String collectionTitle) {
        super(context, books);
        this.collectionTitle = collectionTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book_grid, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final BookSimpleEntity book = getItem(position);
        ImageLoaderUtils.display(context, holder.book_cover_image, book.getCover());
        holder.book_title.setText(book.getTitle());
        // Replaced on every bind; setting it only at inflation would keep the first book a
        // recycled cell showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookDetailsActivity.class);
                // Only the book id and the bundle title are passed; the details screen gets no
                // other book data from here.
                intent.putExtra("bookId", book.getId());
                intent.putExtra("title", collectionTitle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;
    }
}
