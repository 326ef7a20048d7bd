/*
 * Binds reading-history entries held in the inherited datas list to rows showing cover, title,
 * play progress and last-modified day, and offers a long-click listener that deletes an entry. The
 * long-click path confirms in a dialog, sends the book id to HttpHelper.deleteHistory, and only
 * the success callback edits datas and refreshes the list.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class HistoryAdapter extends SuperAdapter<HistoryTo>{


	public HistoryAdapter(Context context) {
		super(context);
	}


	public HistoryAdapter(Context context, List<HistoryTo> datas) {
		super(context, datas);
	}

	public class Holder{
		@ViewInject(R.id.book_cover_image)
		public ImageView book_cover_image = null;
		@ViewInject(R.id.book_title)
		public TextView book_title;
		@ViewInject(R.id.book_play_progress)
		public TextView book_play_progress;
		@ViewInject(R.id.book_last_modified)
		public TextView book_last_modified;
		@ViewInject(R.id.delete)
		public TextView delete;
	}


	/**
	 * Reuses the Holder stored in the tag of a recycled convertView, so ViewUtils.inject looks
	 * views up only once per inflated row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(null==convertView){
			convertView = View.inflate(context, R.layout.view_hostory, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		// Any exception while binding, such as a null book or a last_modified shorter than 10
		// characters, is printed and the row is returned with whatever the recycled view already
		// showed in the fields not yet set.
		try {
			// Progress is a fraction, so 0.4567 is shown as 45.67%.
			HistoryTo historyTo = datas.get(position);
			String cover = historyTo.getBook().getCover();
			ImageLoaderUtils.display(context, holder.book_cover_image, cover);
			holder.book_title.setText(historyTo.getBook().getTitle());
			//只显示百分之小数点后两位
			holder.book_play_progress.setText(String.format("%.2f%%", historyTo.getProgress()*100));
			//只显示 年月日
			holder.book_last_modified.setText(historyTo.getLast_modified().substring(0, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns a new listener on each call; returning true consumes the long click so no ordinary
	 * item click follows it.
	 */
	public AdapterView.OnItemLongClickListener getLongClickListener(){
		return new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialogUtil.showDialog(context, "删除", "确定删除么", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position counts rows of the AdapterView, which this code takes to run
						// two ahead of datas indexes, so row 2 maps to datas[0].
						final HistoryTo historyTo = datas.get(position-2);
						final int historyId = historyTo.getBook().getId();
						// The entry leaves datas and the list is redrawn only in onSuccess.
						HttpHelper.deleteHistory(historyId, new HttpHelper.Callback() {
							@Override
							public void onSuccess(int statusCode, String result) {
								datas.remove(historyTo);
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
							@Override
							public void onFailure(int statusCode, String result) {
								Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}, null);
				return true;
			}
		};

	}








}
