/*
 * Binds a book's comments as an expandable list, where each group row shows one comment with its
 * author, text, age, like count and reply count, and the child rows under it show up to five of
 * its replies. A comment's like state is kept in a position-to-boolean map that is set as the tag
 * of the like view, so getGroupView fills it and the click listener reads it to choose between
 * removing and adding a like. When a comment reports more than five replies, its last child row
 * shows a link that opens BookCommentActivity2 with the comment id.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.BookCommentActivity2;
import com.garveto.jinyong.callback.GoodRequestCallBack;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.CommentsTo;
import com.garveto.jinyong.to.ReplyTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.TimeUtil;
import com.garveto.jinyong.utils.ZanChooseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCommentAdapter2 extends BaseExpandableListAdapter {
	private Context context= null;
	/**
	 * Like state per group position; this one map instance becomes the tag of each like view the
	 * adapter binds, so an entry written for one row can be read through any recycled row.
	 */
	private Map<Integer, Boolean> mMap;
	private EditText book_details_et_comment;
	private LinearLayout book_details_ll_comment;
	/**
	 * Kept by reference, so changes the caller makes to the list show up on the next bind.
	 */
	private List<CommentsTo> mData;
	public BookCommentAdapter2(Context context, List<CommentsTo> commentList, LinearLayout book_details_ll_comment, EditText book_details_et_comment) {
		this.context = context;
		this.mData = commentList;
		this.book_details_ll_comment = book_details_ll_comment;
		this.book_details_et_comment = book_details_et_comment;
		mMap = new HashMap<Integer, Boolean>();
		lmap = new HashMap<Map<Integer, Integer>, View>();
		mHashMap = new HashMap<Integer, Integer>();
		mList = new ArrayList();
	}


	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// at most five replies are shown under a comment
		int size = mData.get(groupPosition).getReplies().size();
		// A comment with 8 replies reports 5 children; the rest are reached only through the more
		// link in getChildView.
		if(size > 5){
			size = 5;
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition stays below the capped count, so only the first five replies are ever
		// read.
		return mData.get(groupPosition).getReplies().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are all 0 and hasStableIds is false, so the list cannot tell rows
		// apart by id.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * isFirst is static, so every instance of this adapter shares it. Once any adapter has bound
	 * its last group, later binds take like state from the view's tag map, when that map holds the
	 * position, instead of the comment.
	 */
	public static boolean isFirst = true;
	/**
	 * Holder of the group row bound most recently, overwritten on each getGroupView call.
	 */
	public ViewHolder holder;

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		holder = null;
		// A new row is inflated and its @ViewInject fields filled by ViewUtils.inject before the
		// holder is stored as the view's tag; a recycled row reuses that holder.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.view_underword_details_talk_v2, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentsTo bookComment2 = mData.get(groupPosition);
		// Long comments are cut to three lines ending with an ellipsis.
		holder.comment_tv_content.setEllipsize(TextUtils.TruncateAt.END);
		holder.comment_tv_content.setMaxLines(3);
		ImageLoaderUtils.touIcon(context, holder.comment_iv_icon, bookComment2.getAccount().getHead());
		holder.comment_tv_user_id.setText(bookComment2.getAccount().getNickname());
		holder.comment_tv_content.setText(bookComment2.getContent());
		holder.comment_tv_time.setText(TimeUtil.getTimeGap(bookComment2.getCreated_at()));

		// The comment id travels on the like view's content description so the click listener can
		// send it without looking up the comment.
		holder.comment_tv_zan.setContentDescription(String.valueOf(bookComment2.getId()));
		// A position the tag map does not hold yet (a comment loaded or first shown after isFirst
		// went false) takes its state from the comment, as on a first bind.
		if(!isFirst&&holder.comment_tv_zan.getTag()!=null
				&&((Map<Integer, Boolean>) holder.comment_tv_zan.getTag()).containsKey(groupPosition)){
			// Here the map, not the comment, decides the drawn state, so a value stored in the map
			// for this position wins over has_liked.
			Map<Integer, Boolean> map = (Map<Integer, Boolean>) holder.comment_tv_zan.getTag();
			if(map.get(groupPosition)){
				ZanChooseUtils.hasZan(context, holder.comment_tv_zan);
			}else{
				ZanChooseUtils.noZan(context, holder.comment_tv_zan);
			}
		}else{
			if(bookComment2.isHas_liked()){
				ZanChooseUtils.hasZan(context, holder.comment_tv_zan);
			}else{
				ZanChooseUtils.noZan(context, holder.comment_tv_zan);
			}
			// Record the loaded state and make the shared map this view's tag; after either branch
			// the tag holds an entry for this position, which onClick unboxes.
			mMap.put(groupPosition, bookComment2.isHas_liked());
			holder.comment_tv_zan.setTag(mMap);
			// Binding the last comment, e.g. position 9 of 10, ends the first pass for every
			// adapter instance, because isFirst is static.
			if(groupPosition == mData.size()-1){
				isFirst = false;
			}
		}

		// Counts are turned into strings first, since an int passed to setText is read as a
		// resource id.
		holder.comment_tv_zan.setText(bookComment2.getCount_of_likes()+"");
		holder.comment_tv_content_of_replay.setText(bookComment2.getCount_of_replies()+"");
		holder.comment_tv_content_of_replay.setTag(bookComment2);
		// A fresh listener per bind keeps the position right when a row is recycled for another
		// comment.
		holder.comment_tv_zan.setOnClickListener(new MyOnClickListener(groupPosition));
		return convertView;
	}

	private Map<Map<Integer, Integer>, View> lmap;
	private Map<Integer, Integer> mHashMap;
	private List mList;
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder2 holder2;
		if(lmap.get( mHashMap.get(groupPosition) ) == null){
			view = View.inflate(context, R.layout.view_underword_details_talk_details_v2, null);
			holder2 = new ViewHolder2();
			ViewUtils.inject(holder2, view);
			view.setTag(holder2);;
			mHashMap.put(groupPosition, childPosition);
			lmap.put(mHashMap, view);
		}else{
			view = lmap.get( mHashMap.get(groupPosition) );
			holder2 = (ViewHolder2) view.getTag();
		}
		// The reply is read from the full list, and the capped child count keeps childPosition
		// under five.
		final ReplyTo repliesBean = mData.get(groupPosition).getReplies().get(childPosition);

		holder2.replay_tv_id1.setText(repliesBean.getAccount().getNickname());
		// A reply aimed at another user shows the replay_tv label and that user's nickname; a
		// plain reply hides the label with GONE so it takes no space.
		if(repliesBean.getReply_to_whom() != null){
			holder2.replay_tv.setVisibility(View.VISIBLE);
			holder2.replay_tv_id2.setText(repliesBean.getReply_to_whom().getNickname());
		}else{
			holder2.replay_tv.setVisibility(View.GONE);
		}
		holder2.replay_tv_content.setText(repliesBean.getContent());
		if(isLastChild){
			// The test uses the reported count_of_replies, not the loaded list size, so a comment
			// reporting 12 replies shows the link under its fifth row.
			if(mData.get(groupPosition).getCount_of_replies() > 5){
				holder2.replay_tv_more.setContentDescription(String.valueOf(mData.get(groupPosition).getId()));
				holder2.replay_tv_more.setVisibility(View.VISIBLE);
				holder2.replay_tv_more.setOnClickListener(new MyOnClickListener(groupPosition));
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class MyOnClickListener implements View.OnClickListener{
		private final int groupPosition;
		public MyOnClickListener(int groupPosition) {
			this.groupPosition = groupPosition;
		}
		@Override
		public void onClick(View v) {
			// One listener class serves both the like view and the more link, told apart by view
			// id.
			switch (v.getId()) {
			case R.id.comment_tv_zan:
				Map<Integer, Boolean> map = (Map<Integer, Boolean>) v.getTag();
				final String commentId = v.getContentDescription().toString();
				// When checkLogin fails, no like request is sent.
				if(MyApplication.checkLogin(context)){
					// A true entry means the comment is liked, so the click removes the like;
					// false adds one, and GoodRequestCallBack gets the view and position to act on
					// the server reply.
					if(map.get(groupPosition)){
						Log.e("TAG", "删除赞");
						HttpHelper.delCommentlike(commentId, new GoodRequestCallBack(context, v, groupPosition));
					}else{
						Log.e("TAG", "增加赞");
						HttpHelper.addCommentlike(commentId, new GoodRequestCallBack(context, v, groupPosition));
					}
				}
				break;
			case R.id.replay_tv_more:
				Intent intent = new Intent(context, BookCommentActivity2.class);
				// The id was stored with String.valueOf in getChildView, so parseInt reads back
				// the same int.
				int commentId2 = Integer.parseInt(v.getContentDescription().toString());
				intent.putExtra("commentId", commentId2);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	public class ViewHolder{
		@ViewInject(R.id.comment_iv_icon)
		public ImageView comment_iv_icon= null;
		@ViewInject(R.id.comment_tv_user_id)
		public TextView comment_tv_user_id= null;
		@ViewInject(R.id.comment_tv_content)
		public TextView comment_tv_content= null;
		@ViewInject(R.id.comment_tv_time)
		public TextView comment_tv_time= null;
		@ViewInject(R.id.comment_tv_zan)
		public TextView comment_tv_zan= null;
		@ViewInject(R.id.comment_tv_content_of_replay)
		public TextView comment_tv_content_of_replay= null;
	}

	/**
	 * Reply row views; replay_tv is the label shown only for replies addressed to a named user.
	 */
	private class ViewHolder2 {
		@ViewInject(R.id.replay_tv_id1)
		public TextView replay_tv_id1 = null;
		@ViewInject(R.id.replay_tv)
		public TextView replay_tv = null;
		@ViewInject(R.id.replay_tv_id2)
		public TextView replay_tv_id2 = null;
		@ViewInject(R.id.replay_tv_content)
		public TextView replay_tv_content = null;
		@ViewInject(R.id.replay_tv_more)
		public TextView replay_tv_more = null;
	}


}
