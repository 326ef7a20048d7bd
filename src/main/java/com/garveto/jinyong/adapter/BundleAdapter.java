/*
 * Draws item_book rows for the BookSimpleEntity list SuperAdapter holds, using a Holder that
 * xUtils injects once per row and that the view tag keeps. PurchasedBookAdapter subclasses it
 * unchanged, so layout or Holder changes reach both lists.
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
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

/**
 * Book rows (cover and title) of a bundle. Taps are the host's.
 */
public class BundleAdapter extends SuperAdapter<BookSimpleEntity> {

    public BundleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only new rows are inflated and injected; recycled rows bring their Holder back through
        // the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BookSimpleEntity book = getItem(position);
        // Cover and title are set on every bind, so recycled rows never show the last book.
        ImageLoaderUtils.display(context, holder.book_cover_image, book.getCover());
        holder.book_title.setText(book.getTitle());
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;
    }
}
