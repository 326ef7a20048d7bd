/*
 * Feeds a list of topic entries to an AdapterView, one recycled row per entry. Each row shows a
 * cover, a title, the entry's content text and, for books only, a recorder line. Child views are
 * bound into a Holder once by xUtils injection and reused through the row's tag.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.BookBaseEntity;
import com.garveto.jinyong.to.BookSimpleBundleEntity;
import com.garveto.jinyong.to.TopicContentsTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private List<TopicContentsTo> list;
	private Context context;

	public TopicAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Swaps in the list and redraws the view; a null list makes the adapter report zero rows.
	 */
	public void setDatas(List<TopicContentsTo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no row can be recycled, so the layout is inflated and its
		// Holder is kept in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_view_editor_picks, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			convertView.setContentDescription(String.valueOf(true));
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Either part, both or neither may be set; with both, the bundle block below overwrites
		// the book's cover and title.
		BookBaseEntity book = list.get(position).getProduct().getBook();
		BookSimpleBundleEntity bundle = list.get(position).getProduct().getBundle();
		if (book != null) {
			ImageLoaderUtils.display(context, holder.book_cover_image, book.getCover());
			holder.book_editor_recommend.setText(list.get(position).getContent());
			holder.book_title.setText(book.getTitle());
			holder.boyin.setVisibility(View.VISIBLE);
			holder.book_recorder.setVisibility(View.VISIBLE);
			holder.book_recorder.setText(book.getRecorder());

		}
		if (bundle != null) {
			ImageLoaderUtils.display(context, holder.book_cover_image, bundle.getCover());
			holder.book_editor_recommend.setText(list.get(position).getContent());
			holder.book_title.setText(bundle.getTitle());
			holder.boyin.setVisibility(View.INVISIBLE);
			// A recycled row may still show a recorder from an earlier book, so it is hidden when
			// there is no book.
			if (book == null) {
				holder.book_recorder.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * ViewUtils.inject fills these fields from the view ids in their annotations.
	 */
	public class Holder {
		@ViewInject(R.id.book_cover_image)
		public
		ImageView book_cover_image;
		@ViewInject(R.id.book_recorder)
		public
		TextView book_recorder;
		@ViewInject(R.id.book_title)
		public
		TextView book_title;
		@ViewInject(R.id.book_editor_recommend)
		public
		TextView book_editor_recommend;
		@ViewInject(R.id.boyin)
		public
		TextView boyin;
	}

}
