/*
 * Shows one feedback entry with its reply thread and posts new replies from an input bar. The
 * entry's id, text and time arrive as intent extras, and the id keys both the fetch and the post.
 * getData loads the whole thread into mData, which the adapter holds, and fills the header. A
 * successful post clears the input and calls getData again, so the new reply appears once the
 * server returns it. Pull-down reloads the thread; pull-up only closes the spinner, since the
 * thread is not paged.
 */
package com.garveto.jinyong.activity.myself.data;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.FeedbackReplyAdapter;
import com.garveto.jinyong.entity.ReplyFeedbackEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.FeedbackReplyListTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackReplyListActivity extends BaseActivity {
	private PullToRefreshListView lv_feedback = null;
	private FeedbackReplyAdapter adapter;
	/**
	 * The list given to the adapter; it is cleared and refilled in place on each load.
	 */
	private List<ReplyFeedbackEntity> mData;

	private ImageView feedback_iv_icon;
	private TextView feedback_tv_user_id;
	private TextView feedback_tv_time;
	private TextView feedback_tv_content;
	private TextView feedback_tv_content_of_replay;
	private TextView feedback_tv_zan;
	private LinearLayout feedback_header;
	private EditText et_feedback;
	private LinearLayout ll_feedback;
	private String model;
	private TextView btn_commit;

	/**
	 * Server id of the feedback entry; 0 if the intent carries no "id" extra.
	 */
	private int feedbackId;
	/**
	 * Text and creation time of the entry, shown in the header.
	 */
	String content, time;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_feedback_reply;
	}

	@Override
	public void setTitleBar() {
		setTitleText("反馈详情", R.color.font_0).showBackButton(1)
				.setTitleBarBackground(R.color.bar);
	}

	/**
	 * Only the user name, content and time views are looked up; setHeaderView fills them after the
	 * first load.
	 */
	private void initHeaderView(View headerView) {
		feedback_header = (LinearLayout) headerView
				.findViewById(R.id.feedback_header);
		feedback_tv_user_id = (TextView) headerView
				.findViewById(R.id.feedback_tv_user_id);
		feedback_tv_content = (TextView) headerView
				.findViewById(R.id.feedback_tv_content);
		feedback_tv_time = (TextView) headerView
				.findViewById(R.id.feedback_tv_time);

	}

	@Override
	protected void onResume() {
		super.onResume();
		showPlayButton(R.drawable.ic_running_org);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		lv_feedback = (PullToRefreshListView) findViewById(R.id.lv_feedback_reply);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_comment);
		btn_commit = (TextView) findViewById(R.id.btn_commit);
		et_feedback = (EditText) findViewById(R.id.et_comment);
		et_feedback.setHint("请输入回复内容");
		mData = new ArrayList<ReplyFeedbackEntity>();
		// The input bar is visible from the start, so the user can reply without tapping anything
		// first.
		ll_feedback.setVisibility(View.VISIBLE);
		// Only the commit button gets this listener.
		btn_commit.setOnClickListener(new MyOnClickListener());
		model = getString(R.string.label_edit_talk_to);
		feedbackId = getIntent().getIntExtra("id", 0);
		content=getIntent().getStringExtra("content");
		time=getIntent().getStringExtra("time");
		mData = new ArrayList<ReplyFeedbackEntity>();
		adapter = new FeedbackReplyAdapter(this, mData);
		View headerView = View.inflate(this, R.layout.headview_feedback_reply,
				null);
		initHeaderView(headerView);
		// The header is added before setAdapter, the order that older Android ListViews require
		// for header views.
		lv_feedback.getRefreshableView().addHeaderView(headerView);
		lv_feedback.setAdapter(adapter);
		lv_feedback.setMode(PullToRefreshBase.Mode.BOTH);
		lv_feedback.setOnRefreshListener(new MyOnRefreshListener());
		// The first load runs here, not in onResume, so returning to this screen does not refetch.
		getData();

	}

	private void getData() {

		HttpHelper.getFeedbackReply(feedbackId, getCommentCallBack());
	}

	private HttpHelper.Callback getCommentCallBack() {

		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {

				FeedbackReplyListTo feedbackEntities = new GsonUtil()
						.parseJson(result, FeedbackReplyListTo.class);

				// Each response is the whole thread, so the old rows are dropped rather than
				// appended to.
				mData.clear();
				mData.addAll(feedbackEntities);
				setHeaderView();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String result) {
			}

		};
	}

	/**
	 * The header shows the current account's nickname beside the entry's text; with no token it
	 * keeps its layout defaults.
	 */
	private void setHeaderView() {
		if (MyApplication.getToken()!=null) {
			feedback_tv_user_id.setText(MyApplication.getAccount().nickname);
			feedback_tv_content.setText(content);
			// time is the raw string passed from the list screen; TimeUtil turns it into a gap
			// relative to now.
			feedback_tv_time.setText(TimeUtil.getTimeGap(time));
		}

	}

	private void reportBookComment(final String content) {
		// Only an exactly empty string is refused; text made of spaces is posted as it is.
		if ("".equals(content)) {
			Toast.makeText(this, R.string.dialog_message_talk_space,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// checkLogin handles the not-logged-in case itself; this method just stops.
			if (!MyApplication.checkLogin(this)) {
				return;
			}
			try {
				// The keyboard is hidden before the request. The input is cleared only after
				// posting succeeds, so the text is kept if posting fails.
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ll_feedback.getWindowToken(), 0);
				// Request body type from the rawentity package, separate from the imported
				// ReplyFeedbackEntity used for list rows.
				com.garveto.jinyong.rawentity.ReplyFeedbackEntity replyFeedbackEntity = new com.garveto.jinyong.rawentity.ReplyFeedbackEntity();
				replyFeedbackEntity.setContent(content);
				HttpHelper.addFeedbackReply(feedbackId, replyFeedbackEntity,
						getReportRequestCallBack());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private HttpHelper.Callback getReportRequestCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				Toast.makeText(FeedBackReplyListActivity.this, R.string.label_comment_success,
						Toast.LENGTH_SHORT).show();
				if (et_feedback != null) {
					et_feedback.setText("");
				}
				// Reloading replaces mData with the server's thread, which now includes the new
				// reply.
				getData();

			}

			@Override
			public void onFailure(int statusCode, String result) {
				// Nothing is reloaded on failure, so the thread on screen stays as it was.
				Toast.makeText(FeedBackReplyListActivity.this, "回复失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase refreshView) {

			getData();
			refreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);

		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
			// Replies have no paging, so pull-up only stops the spinner after one second.
			refreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);

		}

	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 反馈详情头部显示
			case R.id.comment_header:
				CommentSoftUtils.showCommentView(
						FeedBackReplyListActivity.this, ll_feedback,
						et_feedback);
				et_feedback.setHint("请输入回复内容");
				break;
			case R.id.btn_commit:
				// The raw, untrimmed text is passed on; reportBookComment does the empty check.
				String comment = et_feedback.getText().toString();
				reportBookComment(comment);
				break;
			case R.id.comment_tv_content_of_replay:
				CommentSoftUtils.showCommentView(
						FeedBackReplyListActivity.this, ll_feedback,
						et_feedback);
				et_feedback.setHint("请输入回复内容");
				break;

			default:
				break;
			}
		}
	}

}
