/*
 * Lists the books of a package with cover, title, price and a buy button, and buys one book
 * through HttpHelper.buy2 after the user confirms in a dialog. The button carries its row position
 * as a tag, the click listener reads it back to find the book, and the purchase callback made for
 * that position marks the book purchased and redraws so the row shows the purchased label. Failed
 * purchases show the server's message when the reply body parses, else a generic network text.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.PackageTo;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class PackageAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Shared with the caller by reference; getCount, getView, the click listener and the purchase
	 * callback all index into it by position.
	 */
	private List<PackageTo.BooksBean> books;
	private MyApplication application;

	public PackageAdapter(Context context,List<PackageTo.BooksBean> booksBeen, MyApplication application) {
		this.context = context;
		books = booksBeen;
		this.application = application;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	/**
	 * Every row reports id 0, so ids carry no information about the book.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.package_book, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PackageTo.BooksBean book = books.get(position);
		ImageLoaderUtils.display(context, holder.book_cover_image, book.getCover());
		holder.book_title.setText(book.getTitle());
		holder.book_price.setText(""+book.getPrice());
		// Purchased books get the purchased label and a disabled button; others get the buy label,
		// their position as the button tag and a new listener.
		if (book.isHas_purchased()) {
			holder.book_buy_now.setText(R.string.label_purchased);
			holder.book_buy_now.setEnabled(false);
		} else {
			holder.book_buy_now.setText(context.getString(R.string.buy_now));
			holder.book_buy_now.setTag(position);
			holder.book_buy_now.setOnClickListener(new MyOnclickListener());
		}
		return convertView;
	}

	/**
	 * One listener class serves every buy button; only the book_buy_now id acts, any other id
	 * falls to the empty default.
	 */
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.book_buy_now:
					final int position = (Integer) v.getTag();
					final PackageTo.BooksBean booksBean = books.get(position);
					// The dialog text is R.string.dialog_buy_packages formatted with the book's
					// title and price, in that order.
					String dialog_content = context.getString(R.string.dialog_buy_packages,booksBean.getTitle(),booksBean.getPrice());
					AlertDialogUtil.showDialog(context, "购买", dialog_content,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The positive button buys an item of kind "book" with this book's id,
							// passing a callback tied to the same row position.
							HttpHelper.buy2("book", booksBean.getId(), getBuyPackageCallback(position));
						}
					},null);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * The position is fixed when the callback is made, so success marks whichever book sits at
	 * that index when the reply arrives.
	 */
	private HttpHelper.Callback getBuyPackageCallback(final int position){
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				Toast.makeText(context, R.string.label_buy_success, Toast.LENGTH_SHORT).show();
				books.get(position).setHas_purchased(true);
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String result) {
				// The failure body is parsed as FailureRequest JSON, and its message is shown to
				// the user; a body that is not one shows the generic network failure text.
				FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
				Toast.makeText(context, failureRequest != null ? failureRequest.getMsg() : context.getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
			}
		};
	}

	class ViewHolder {
		@ViewInject(R.id.book_cover_image)
		public ImageView book_cover_image = null;
		@ViewInject(R.id.book_title)
		public TextView book_title = null;
		@ViewInject(R.id.book_price)
		public TextView book_price = null;
		@ViewInject(R.id.book_buy_now)
		public TextView book_buy_now = null;
	}
}
