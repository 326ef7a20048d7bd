/*
 * Shows a comment thread as an expandable list. Each group is a comment with avatar, name, text,
 * time, like state and counts, and its children are up to five replies. Comment ids travel in a
 * view's contentDescription and the like state in its tag, and MyOnClickListener reads them back
 * on click. Tapping the like button sends an add or remove like request when the user is logged
 * in. Tapping the more link under the last shown reply opens BookCommentActivity2 for that
 * comment.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.callback.GoodRequestCallBack2;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;
import com.garveto.jinyong.utils.ZanChooseUtils;

import java.util.List;

public class EventCommentAdapter extends BaseExpandableListAdapter {

	/**
	 * Reset and refilled by each getGroupView call for the row being bound.
	 */
	private ViewHolder holder;
	/** 上下文 */
	private Context context;
	private List<CommentsTo> mData;
	// 显示回复的EditText

	private EditText book_details_et_comment;
	
	public EventCommentAdapter(Context context, List<CommentsTo> commentList,
			EditText book_details_et_comment) {
		super();
		this.context = context;
		this.mData = commentList;
		this.book_details_et_comment = book_details_et_comment;
	}

	/** 用户点赞的记录，初始化为false */
	private Boolean hasLiked = false;

	// 是否第一次查看
	private boolean isFirst = true;

	public int getGroupCount() {
		return mData.size() == 0 ? 0 : mData.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Caps the shown replies at five, so 8 replies give 5 children and 3 replies give 3.
		// getChildView relies on this cap to decide where the more link goes.
		int length = mData.get(groupPosition).getReplies().size();
		if (length > 5) {
			length = 5;
		}
		return length;
	}

	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getReplies().get(childPosition);
	}

	/**
	 * Every group and child reports id 0, and hasStableIds returning false tells the list not to
	 * rely on these ids.
	 */
	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.view_underword_details_talk_v2, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a recycled row always shows at most three lines.
		holder.comment_tv_content.setEllipsize(TextUtils.TruncateAt.END);
		holder.comment_tv_content.setMaxLines(3);
		// 将数据显示在界面上
		CommentsTo bookComment2 = mData.get(groupPosition);

		ImageLoaderUtils.touIcon(context, holder.comment_iv_icon, bookComment2.getAccount().getHead());
		holder.comment_tv_user_id.setText(bookComment2.getAccount().getNickname());

		holder.comment_tv_content.setText(bookComment2.getContent());
		holder.comment_tv_time.setText(TimeUtil.getTimeGap(bookComment2.getCreated_at()));

		// 设置点赞状态
		holder.comment_tv_zan.setContentDescription(bookComment2.getId() + "");
		holder.comment_tv_zan.setTag(bookComment2.isHas_liked());
		if (bookComment2.isHas_liked()) {
			ZanChooseUtils.hasZan(context, holder.comment_tv_zan);
		} else {
			ZanChooseUtils.noZan(context, holder.comment_tv_zan);
		}

		holder.comment_tv_zan.setText(bookComment2.getCount_of_likes() + "");
		holder.comment_tv_content_of_replay.setText(bookComment2.getCount_of_replies() + "");
		holder.comment_tv_content_of_replay.setTag(bookComment2);

		// A new listener object is attached on every bind. It keeps no state of its own, so every
		// instance behaves the same.
		holder.comment_tv_zan.setOnClickListener(new MyOnClickListener());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder2 holder2 = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.view_underword_details_talk_details_v2, null);
			holder2 = new ViewHolder2();
			ViewUtils.inject(holder2, convertView);
			convertView.setTag(holder2);
		} else {
			holder2 = (ViewHolder2) convertView.getTag();
		}
		ReplyTo replies = mData.get(groupPosition).getReplies().get(childPosition);

		holder2.replay_tv_id1.setText(replies.getAccount().getNickname());

		// replay_tv is shown only when the reply targets another user, and only then is
		// replay_tv_id2 filled with that user's name.
		if (replies.getReply_to_whom() != null) {
			holder2.replay_tv.setVisibility(View.VISIBLE);
			holder2.replay_tv_id2.setText(replies.getReply_to_whom().getNickname());
		} else {
			holder2.replay_tv.setVisibility(View.GONE);
		}
		// 显示的回复的内容
		holder2.replay_tv_content.setText(replies.getContent());
		// 这里是查看更多按钮的点击事件
		if (isLastChild && mData.get(groupPosition).getReplies().size() > 5) { // 如果总的数量大于5才给它显示
			// The more link carries the parent comment id. With 8 replies it appears under the
			// fifth child; with exactly 5 it stays hidden.
			holder2.replay_tv_more.setContentDescription(mData
					.get(groupPosition).getId() + "");
			holder2.replay_tv_more.setVisibility(View.VISIBLE);
			holder2.replay_tv_more.setOnClickListener(new MyOnClickListener());
		} else {
			holder2.replay_tv_more.setVisibility(View.GONE);
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		@ViewInject(R.id.comment_iv_icon)
		public ImageView comment_iv_icon = null;
		@ViewInject(R.id.comment_tv_user_id)
		public TextView comment_tv_user_id = null;
		@ViewInject(R.id.comment_tv_content)
		public TextView comment_tv_content = null;
		@ViewInject(R.id.comment_tv_time)
		public TextView comment_tv_time = null;
		@ViewInject(R.id.comment_tv_zan)
		public TextView comment_tv_zan = null;
		@ViewInject(R.id.comment_tv_content_of_replay)
		public TextView comment_tv_content_of_replay = null;
	}

	private class ViewHolder2 {
		@ViewInject(R.id.replay_tv_id1)
		public TextView replay_tv_id1 = null;// 第一个ID
		@ViewInject(R.id.replay_tv)
		public TextView replay_tv = null;// 中间回复字
		@ViewInject(R.id.replay_tv_id2)
		public TextView replay_tv_id2 = null;// 第二个id
		@ViewInject(R.id.replay_tv_content)
		public TextView replay_tv_content = null;// 内容
		@ViewInject(R.id.replay_tv_more)
		public TextView replay_tv_more = null;// 查看更多按钮
	}

	/**
	 * Handles both the like button and the more link, telling them apart by view id.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_tv_zan:// 点击点赞按钮
				// The tag holds the liked flag set in getGroupView, which decides between removing
				// and adding a like.
				boolean hasLiked = (Boolean) v.getTag();

				final String commentId = v.getContentDescription().toString();

				// When checkLogin returns false, no request is sent from here.
				if (MyApplication.checkLogin(context)) {
					// 用户已登录

					if (hasLiked) {
						// 如果用户已经给当前评论点过赞，那么取消赞
						HttpHelper.delCommentlike(commentId,new GoodRequestCallBack2(context,v));
					} else {

						// The clicked view is passed to GoodRequestCallBack2 along with the
						// context.
						HttpHelper.addCommentlike(commentId,new GoodRequestCallBack2(context,v));
					}

				}

				break;
			case R.id.replay_tv_more:// 查看更多
				Intent intent = new Intent();
				intent.setClass(context, BookCommentActivity2.class);

				String idstr = v.getContentDescription().toString();// id
				// Turns the id text stored by getChildView back into an int for the commentId
				// extra; for example, a stored "42" becomes 42.
				int id = Integer.parseInt(idstr);
				intent.putExtra("commentId", id);
				context.startActivity(intent);
				break;
			}

		}

	}

}
