/*
 * Shows saved favorites as rows of cover, title, recorder and descriptor, with list storage and
 * item access from SuperAdapter. The cover comes from a locally cached bitmap file when one exists
 * and is fetched from the favorite's image URL otherwise.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class BookFavoriteAdapter extends SuperAdapter<Favorite> {

	public BookFavoriteAdapter(Context context) {
		super(context);
	}
	public BookFavoriteAdapter(Context context,ArrayList<Favorite> datas) {
		super(context,datas);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.view_book_favorite, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		Favorite bean = getItem(position);

		// Looks up the local bitmap file for the cover URL.
		File file = FileHelper.getBitmapFile(bean.image, false, false);

		// use the cached cover if present, otherwise load it remotely
		if(file.exists()){
			AQuery aq = new AQuery(holder.book_cover_image);
			// The cached file is decoded on the calling thread during getView, with no scaling.
			Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
			aq.image(bitmap);
		}else{
			AQuery aq = new AQuery(holder.book_cover_image);
			// AQuery loads the URL with memory and file caching, scaled to 300 px wide, shows
			// book_default if loading fails, and hands the result to BookBitmapAjaxCallback.
			aq.image(bean.image, true, true, 300, R.drawable.book_default, new BookBitmapAjaxCallback(context));
		}

		// Text fields are read straight from the Favorite entry.
		holder.book_title.setText(bean.title);
		holder.book_recorder.setText(bean.recorder);
		holder.book_descriptor.setText(bean.descriptor);
		return convertView;
	}
	public class  Holder{
		@ViewInject(R.id.book_cover_image)
		public ImageView book_cover_image;
		@ViewInject(R.id.book_title)
		public TextView book_title;
		@ViewInject(R.id.book_recorder)
		public TextView book_recorder;
		@ViewInject(R.id.book_descriptor)
		public TextView book_descriptor;
	}
}
