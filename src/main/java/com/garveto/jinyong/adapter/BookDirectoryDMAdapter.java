/*
 * Lists book bundles as single rows with cover and title, reusing the view_book_list layout with
 * its type areas and expand arrow hidden. Tapping a row opens the book's details when the bundle
 * holds one book, or the bundle page when it holds several; setData swaps in a new bundle list and
 * redraws.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.BundleActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsDMActivity;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.to.BookBundleListTo;
import com.garveto.jinyong.to.BookBundleTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

public class BookDirectoryDMAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must not be null: getCount guards only against a null bundle list inside it.
	 */
	private BookBundleListTo bundles;
	public void setData(BookBundleListTo bundles){
		this.bundles = bundles;
		notifyDataSetChanged();
	}
	public BookDirectoryDMAdapter(Context context, BookBundleListTo result) {
		this.context = context;
		this.bundles = result;
	}
	@Override
	public int getCount() {
		// A null bundle list counts as empty.
		return bundles.getBundles() == null ? 0 : bundles.getBundles().size();
	}
	@Override
	public Object getItem(int position) {
		return bundles.getBundles().get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are unused, every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_book_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// These three views are hidden on every bind, since this list never shows them in the
		// shared layout.
		holder.type.setVisibility(View.GONE);
		holder.type1.setVisibility(View.GONE);
		holder.iv_more_book.setVisibility(View.GONE);
		// Captured by the click listener below, which is recreated on each bind so a recycled row
		// opens its current bundle.
		final BookBundleTo bundlesBean = bundles.getBundles().get(position);
		ImageLoaderUtils.display(context, holder.book_coverImage, bundlesBean.getCover());
		holder.book_title.setText(bundlesBean.getTitle());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a single book opens its details, several books open the bundle
				final Intent intent = new Intent();
				int bundlesSize = bundlesBean.getBooks().size();
				// With zero books neither branch sets a target class, so nothing is started.
				if(bundlesSize == 1){
					// Id and title come from the single book, not from the bundle.
					intent.putExtra("bookId", bundlesBean.getBooks().get(0).getId());
					intent.putExtra("title", bundlesBean.getBooks().get(0).getTitle());
					intent.setClass(context, BookDetailsDMActivity.class);
				}else if(bundlesSize > 1){
					intent.putExtra("bundleId", bundlesBean.getId());
					intent.putExtra("title", bundlesBean.getTitle());
					intent.setClass(context, BundleActivity.class);
				}
				if (bundlesSize > 0) {
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.book_title)
		TextView book_title = null;
		@ViewInject(R.id.type)
		LinearLayout type = null;
		@ViewInject(R.id.type1)
		LinearLayout type1 = null;
		@ViewInject(R.id.book_coverImage)
		ImageView book_coverImage = null;
		@ViewInject(R.id.iv_more_book)
		ImageView iv_more_book = null;
	}
}
