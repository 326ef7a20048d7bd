/*
 * Drives a two-level expandable list of the current user's comments: each group is one comment
 * object from list, of book, event or reply kind, and its children are that comment's replies.
 * Every method picks the kind with instanceof and treats anything that is neither MyBookCommentsTo
 * nor MyEventCommentsTo as MyReplyCommentsTo, so any other object in list raises
 * ClassCastException. A group row shows the comment with what it answers, and the comment time
 * sits either on the group row, when there are no replies, or under the last child row. Nicknames
 * equal to the logged-in account's nickname from MyApplication are shown as the user's own label.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.to.MyBookCommentsTo;
import com.garveto.jinyong.to.MyEventCommentsTo;
import com.garveto.jinyong.to.MyReplyCommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MycomentsAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds book, event and reply comment objects mixed; the constructor and setData replace the
	 * reference rather than copying the caller's list.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Shared by every getGroupView call instead of being a local, so it only holds the holder of
	 * the group row bound last.
	 */
	private ViewHolder holder;
	
	private Context context;// 上下文对象
	
	public MycomentsAdapter(Context context,List<Object> list) {
		this.context = context;
		this.list = list;
	}
	/**
	 * Swaps in a new group list and tells the attached list view to rebind all rows.
	 */
	public void setData(List<Object> list) {
		this.list = list;
		 notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Both branches of the conditional yield list.size(), so an empty list simply gives 0
		// groups.
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the reply count of the group's comment, 0 when it has none;
		// getReplies() must not be null, since size() is called on it directly.
		int ret = 0;
		if(list.get(groupPosition) instanceof MyBookCommentsTo){
			MyBookCommentsTo comments = (MyBookCommentsTo) list.get(groupPosition);
			if (comments.getReplies().size() != 0) {
				Log.e("TAG", comments.getReplies().size() + "");
				ret = comments.getReplies().size();
			}
		}else if(list.get(groupPosition) instanceof MyEventCommentsTo){
			MyEventCommentsTo comments = (MyEventCommentsTo) list.get(groupPosition);
			if (comments.getReplies().size() != 0) {
				Log.e("TAG", comments.getReplies().size() + "");
				ret = comments.getReplies().size();
			}
		}else{
			MyReplyCommentsTo comments = (MyReplyCommentsTo) list.get(groupPosition);
			if (comments.getReplies().size() != 0) {
				Log.e("TAG", comments.getReplies().size() + "");
				ret = comments.getReplies().size();
			}
		}
		return ret;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	/**
	 * Returns the group's whole reply list whatever childPosition is, so callers receive a List of
	 * ReplyTo rather than a single reply.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ReplyTo> replies = null;
		if(list.get(groupPosition) instanceof MyBookCommentsTo){
			MyBookCommentsTo comments = (MyBookCommentsTo) list.get(groupPosition);
			Log.e("TAG", comments.getReplies().size() + "");
			replies = comments.getReplies();
		}else if(list.get(groupPosition) instanceof MyEventCommentsTo){
			MyEventCommentsTo comments = (MyEventCommentsTo) list.get(groupPosition);
			Log.e("TAG", comments.getReplies().size() + "");
			replies = comments.getReplies();
		}else{
			MyReplyCommentsTo comments = (MyReplyCommentsTo) list.get(groupPosition);
			Log.e("TAG", comments.getReplies().size() + "");
			replies = comments.getReplies();
		}
		return replies;
	}

	/**
	 * Ids are plain positions and hasStableIds reports false, so an id follows the row's place,
	 * not the comment, when list changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_my_comments, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Book comments show the bundle title of the commented book and event comments the event
		// subtitle in comment_book; a null value sets empty text so a recycled row keeps no old
		// title.
		if(list.get(groupPosition) instanceof MyBookCommentsTo){
			MyBookCommentsTo comment = (MyBookCommentsTo) list.get(groupPosition);
			//隐藏 回复专用 label
			holder.comment_reply_to_nickname.setVisibility(View.GONE);
			if (comment.getReply_to().getBook().getBundle_title() != null) {
				holder.comment_book.setText(comment.getReply_to().getBook().getBundle_title());
			} else {
				holder.comment_book.setText("");
			}
			holder.comment_tv_content.setText(comment.getContent());
			holder.comment_tv_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
			// With no replies the group row itself shows the divider and relative time; with
			// replies both are hidden and the last child row shows them instead.
			if (comment.getReplies().size() == 0) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.comment_tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
				holder.comment_tv_time.setVisibility(View.GONE);
			}
		}else if(list.get(groupPosition) instanceof MyEventCommentsTo){
			MyEventCommentsTo comment = (MyEventCommentsTo) list.get(groupPosition);
			// 隐藏 回复专用 label
			holder.comment_reply_to_nickname.setVisibility(View.GONE);
			if (comment.getReply_to().getEvent().getSubtitle() != null) {
				holder.comment_book.setText(comment.getReply_to().getEvent().getSubtitle());
			} else {
				holder.comment_book.setText("");
			}
			holder.comment_tv_content.setText(comment.getContent());
			holder.comment_tv_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
			if (comment.getReplies().size() == 0) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.comment_tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
				holder.comment_tv_time.setVisibility(View.GONE);
			}
		}else{
			// For a reply, comment_book shows ":" followed by the root comment's content and the
			// nickname label shows the root author, or the R.string.my text when that author is
			// the current user; without a root comment the label is hidden and comment_book
			// cleared.
			MyReplyCommentsTo comment = (MyReplyCommentsTo) list.get(groupPosition);
			// 显示 回复专用 label
			if (comment.getReply_to().getRoot_comment() != null) {
				holder.comment_reply_to_nickname.setVisibility(View.VISIBLE);
				if (comment.getReply_to().getRoot_comment().getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
					holder.comment_reply_to_nickname.setText(R.string.my);
				} else {
					holder.comment_reply_to_nickname.setText(comment.getReply_to().getRoot_comment().getAccount().getNickname());
				}
				holder.comment_book.setText(":"+ comment.getReply_to().getRoot_comment().getContent());
			} else {
				holder.comment_reply_to_nickname.setVisibility(View.GONE);
				holder.comment_book.setText("");
			}
			holder.comment_tv_content.setText(comment.getContent());
			holder.comment_tv_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
			if (comment.getReplies().size() == 0) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.comment_tv_time.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
				holder.comment_tv_time.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Child rows reuse the ViewHolder2 stored in a recycled view; childPosition indexes straight
	 * into the group's replies, so it must stay below getChildrenCount.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder2 childHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_comment_childview, null);
			childHolder = new ViewHolder2();
			ViewUtils.inject(childHolder, convertView);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ViewHolder2) convertView.getTag();
		}
		if(list.get(groupPosition) instanceof MyBookCommentsTo){
			MyBookCommentsTo comment = (MyBookCommentsTo) list.get(groupPosition);
			ReplyTo replies = comment.getReplies().get(childPosition);
			// "我" replaces the author's nickname when it equals the logged-in account's; equals is
			// called on the author's nickname, so that value must not be null.
			if (replies.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
				childHolder.replay_tv_id1.setText("我");
			} else {
				childHolder.replay_tv_id1.setText(replies.getAccount().getNickname());
			}
			// The reply-to label and target name appear only when the reply names someone it
			// answers; otherwise both are hidden so a recycled row shows neither.
			if (replies.getReply_to_whom() != null) {
				childHolder.replay_tv.setVisibility(View.VISIBLE);
				childHolder.replay_tv_id2.setVisibility(View.VISIBLE);
				// 当前用户为被回复的人
				if (replies.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
					childHolder.replay_tv_id2.setText("我");
				} else {
					childHolder.replay_tv_id2.setText(replies.getReply_to_whom().getNickname());
				}
			} else {
				childHolder.replay_tv_id2.setVisibility(View.GONE);
				childHolder.replay_tv.setVisibility(View.GONE);
			}
			childHolder.replay_tv_content.setText(replies.getContent());
			// Only the last child shows the divider and time, and the time is the group comment's
			// created_at, not the reply's; with 3 replies, childPosition 2 is that child.
			if (childPosition == comment.getReplies().size() - 1) {
				childHolder.divider.setVisibility(View.VISIBLE);
				childHolder.tv_comment_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
				childHolder.tv_comment_time.setVisibility(View.VISIBLE);
			} else {
				childHolder.divider.setVisibility(View.GONE);
				childHolder.tv_comment_time.setVisibility(View.GONE);
			}
		}else if(list.get(groupPosition) instanceof MyEventCommentsTo){
			MyEventCommentsTo comment = (MyEventCommentsTo) list.get(groupPosition);
			ReplyTo replies = comment.getReplies().get(childPosition);
			if (replies.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
				childHolder.replay_tv_id1.setText("我");
			} else {
				childHolder.replay_tv_id1.setText(replies.getAccount().getNickname());
			}
			if (replies.getReply_to_whom() != null) {
				childHolder.replay_tv.setVisibility(View.VISIBLE);
				childHolder.replay_tv_id2.setVisibility(View.VISIBLE);
				// 当前用户为被回复的人
				if (replies.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
					childHolder.replay_tv_id2.setText("我");
				} else {
					childHolder.replay_tv_id2.setText(replies.getReply_to_whom().getNickname());
				}
			} else {
				childHolder.replay_tv_id2.setVisibility(View.GONE);
				childHolder.replay_tv.setVisibility(View.GONE);
			}
			childHolder.replay_tv_content.setText(replies.getContent());
			if (childPosition == comment.getReplies().size() - 1) {
				childHolder.divider.setVisibility(View.VISIBLE);
				childHolder.tv_comment_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
				childHolder.tv_comment_time.setVisibility(View.VISIBLE);
			} else {
				childHolder.divider.setVisibility(View.GONE);
				childHolder.tv_comment_time.setVisibility(View.GONE);
			}
		}else{
			MyReplyCommentsTo comment = (MyReplyCommentsTo) list.get(groupPosition);
			ReplyTo replies = comment.getReplies().get(childPosition);
			if (replies.getAccount().getNickname().equals(MyApplication.getAccount().nickname)) {
				childHolder.replay_tv_id1.setText("我");
			} else {
				childHolder.replay_tv_id1.setText(replies.getAccount().getNickname());
			}
			if (replies.getReply_to_whom() != null) {
				childHolder.replay_tv.setVisibility(View.VISIBLE);
				childHolder.replay_tv_id2.setVisibility(View.VISIBLE);
				// 当前用户为被回复的人
				if (replies.getReply_to_whom().getNickname().equals(MyApplication.getAccount().nickname)) {
					childHolder.replay_tv_id2.setText("我");
				} else {
					childHolder.replay_tv_id2.setText(replies.getReply_to_whom().getNickname());
				}
			} else {
				childHolder.replay_tv_id2.setVisibility(View.GONE);
				childHolder.replay_tv.setVisibility(View.GONE);
			}
			// For reply groups replay_tv is hidden after the branch above whatever it chose, so
			// only the target name can stay visible.
			childHolder.replay_tv.setVisibility(View.GONE);
			childHolder.replay_tv_content.setText(replies.getContent());
			if (childPosition == comment.getReplies().size() - 1) {
				// Hiding and then showing tv_comment_time leaves it visible on the last child.
				childHolder.tv_comment_time.setVisibility(View.GONE);
				childHolder.divider.setVisibility(View.VISIBLE);
				childHolder.tv_comment_time.setText(TimeUtil.getTimeGap(comment.getCreated_at()));
				childHolder.tv_comment_time.setVisibility(View.VISIBLE);
			} else {
				childHolder.divider.setVisibility(View.GONE);
				childHolder.tv_comment_time.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Reporting every child as selectable lets the list deliver clicks on reply rows.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder{
		@ViewInject(R.id.comment_tv_content)
		public TextView comment_tv_content = null;
		@ViewInject(R.id.divider)
		public View divider = null;
		@ViewInject(R.id.comment_tv_time)
		public TextView comment_tv_time = null;
		@ViewInject(R.id.comment_book)
		public TextView comment_book = null;
		@ViewInject(R.id.comment_reply_to_nickname)
		public TextView comment_reply_to_nickname = null;
	}

	/**
	 * Child row views from item_my_comment_childview; replay_tv_more is injected but this adapter
	 * never sets it.
	 */
	private class ViewHolder2{
		@ViewInject(R.id.replay_tv_id1)
		public TextView replay_tv_id1 = null;
		@ViewInject(R.id.replay_tv)
		public TextView replay_tv = null;
		@ViewInject(R.id.replay_tv_id2)
		public TextView replay_tv_id2 = null;
		@ViewInject(R.id.replay_tv_content)
		public TextView replay_tv_content = null;
		@ViewInject(R.id.tv_comment_time)
		public TextView tv_comment_time = null;
		@ViewInject(R.id.replay_tv_more)
		public TextView replay_tv_more = null;
		@ViewInject(R.id.divider)
		public View divider = null;
	}

}
