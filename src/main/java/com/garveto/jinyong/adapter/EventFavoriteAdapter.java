/*
 * Shows saved favorites, one row per Favorite with image, title, recorder and description. An
 * image comes from its disk cache file when present and is otherwise fetched by URL. The context,
 * data and getItem come from SuperAdapter.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.callback.BookBitmapAjaxCallback;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class EventFavoriteAdapter extends SuperAdapter<Favorite> {

    public EventFavoriteAdapter(Context context) {
        super(context);
    }
    public EventFavoriteAdapter(Context context, ArrayList<Favorite> datas) {
        super(context, datas);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.view_event_favorite, null);

            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Favorite favorite = getItem(position);

        // A cached image file is decoded directly. Otherwise AQuery downloads it with memory and
        // file caching on, width 300 and book_default as the fallback.
        File bitmapFile = FileHelper.getBitmapFile(favorite.image, false, false);
        if (bitmapFile.exists()) {
            new AQuery(holder.event_image).image(BitmapFactory.decodeFile(bitmapFile.toString()));
        } else {
            new AQuery(holder.event_image).image(favorite.image, true, true, 300,R.drawable.book_default,new BookBitmapAjaxCallback(context));
        }
        holder.event_title.setText(favorite.title);
        holder.event_creator.setText(favorite.recorder);
        // The regexes match a literal backslash followed by r or n, not real line breaks. The text
        // one\ntwo, written with a real backslash, becomes one two, while actual carriage returns
        // and newlines stay as they are.
        holder.event_detail.setText(favorite.descriptor.replaceAll("\\\\r", " ").replaceAll("\\\\n", " "));
        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.event_image)
        public ImageView event_image;
        @ViewInject(R.id.event_title)
        public TextView event_title;
        @ViewInject(R.id.event_creator)
        public TextView event_creator;
        @ViewInject(R.id.event_detail)
        public TextView event_detail;
    }
}
