/*
 * Binds a list of ReplyTo replies to rows inflated from item_comment_replay and reuses each row
 * through a ViewHolder whose views xUtils injects once, when the row is first built. getView fills
 * the avatar, nickname, optional reply-to line, content and a time text from TimeUtil.getTimeGap.
 * The adapter keeps a reference to the caller's list and reads it on every call, so changes to
 * that list appear after the adapter is notified.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<ReplyTo> repliesBeen;
	private EditText et_comment;

	public CommentAdapter(Context context, List<ReplyTo> repliesBeen, EditText et_comment) {
		this.context = context;
		this.repliesBeen = repliesBeen;
		this.et_comment = et_comment;
	}

	@Override
	public int getCount() {
		return repliesBeen.size();
	}

	@Override
	public Object getItem(int position) {
		return repliesBeen.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a brand-new row: it is inflated, its views are injected into a
		// new holder, and the holder is stored as the tag so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment_replay, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReplyTo repliesBean = repliesBeen.get(position);
		ImageLoaderUtils.touIcon(context,holder.iv_replay_icon, repliesBean.getAccount().getHead());
		holder.replay_tv_id1.setText(repliesBean.getAccount().getNickname());

		// A null reply target marks a plain reply. Both branches set the visibility because a
		// recycled row may still show the previous item's reply-to line.
		if (repliesBean.getReply_to_whom() != null) {
			holder.replay_tv.setVisibility(View.VISIBLE);
			holder.replay_tv_id2.setText(repliesBean.getReply_to_whom().getNickname());
		} else {
			holder.replay_tv.setVisibility(View.GONE);
		}
		holder.replay_tv_content.setText(repliesBean.getContent());
		holder.replay_tv_time.setText(TimeUtil.getTimeGap(repliesBean.getCreated_at()));
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_replay_icon) public ImageView iv_replay_icon = null;
		@ViewInject(R.id.replay_tv_id1) public TextView replay_tv_id1 = null;
		@ViewInject(R.id.replay_tv) public TextView replay_tv = null;
		@ViewInject(R.id.replay_tv_id2) public TextView replay_tv_id2 = null;
		@ViewInject(R.id.replay_tv_content) public TextView replay_tv_content = null;
		@ViewInject(R.id.replay_tv_time) public TextView replay_tv_time = null;
	}
}
