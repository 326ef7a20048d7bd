/*
 * Fills item_bookmark rows from the BookmarkTo list SuperAdapter holds. Three row views are cached
 * in a Holder that xUtils injects and that rides on the row's tag, so recycled rows skip lookups.
 * setData swaps in the caller's list and redraws.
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
import com.garveto.jinyong.to.BookmarkTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Books with bookmarks: cover, title and how many bookmarks. Taps are the host's.
 */
public class BookmarkAdapter extends SuperAdapter<BookmarkTo> {

    public BookmarkAdapter(Context context) {
        super(context);
    }

    public void setData(List<BookmarkTo> books) {
        setDatas(books);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bookmark, null);
            holder = new Holder();
            // Fills the @ViewInject fields from this row; the tag set next lets recycled rows
            // reuse them.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BookmarkTo book = getItem(position);
        // Every bind reloads the cover, so a recycled row never keeps the previous book's image.
        ImageLoaderUtils.display(context, holder.book_cover_image, book.getCover());
        holder.book_title.setText(book.getTitle());
        // Three bookmarks read "3个书签"; getBookmarks must not return null here.
        holder.bookmark_count.setText(book.getBookmarks().size() + "个书签");
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;
        @ViewInject(R.id.bookmark_count)
        public TextView bookmark_count;
    }
}
