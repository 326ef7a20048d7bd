/*
 * Lists the user's feedback entries page by page and lets them add a new one or open an entry's
 * replies. A shared page counter drives loading. onResume and pull-down reset it to 1, and getData
 * requests that page with 10 rows. Each successful load clears the list on page 1, appends the
 * rows and advances the counter. Pull-up reuses the counter as it stands, so it fetches the next
 * page.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.AddFeedbackActivity;
import com.garveto.jinyong.adapter.MyFeedbackAdapter;
import com.garveto.jinyong.entity.FeedBackEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.FeedbackListTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListActivity extends BaseActivity {

	private MyFeedbackAdapter adapter;

	/**
	 * Last parsed page; its rows are copied into mData, which the adapter holds.
	 */
	private FeedbackListTo feedBackEntities;
	private PullToRefreshListView listView = null;

	/**
	 * The same list object is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<FeedBackEntity> mData;

	private TextView tv_empty;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_feedbaks;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.my_feedback), R.color.font_0)
				.showBackButton(1)
				.showTextButton(R.string.add, getOnClickListener());
		setTitleBarBackground(R.color.bar);
	}

	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FeedBackListActivity.this,
						AddFeedbackActivity.class);
				FeedBackListActivity.this.startActivity(intent);
			}
		};
	}

	/**
	 * Next page to request, starting at 1; only a successful response advances it.
	 */
	int page = 1;

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the add screen restarts at page 1, so a new entry shows up without a
		// manual pull.
		page = 1;
		tv_empty.setVisibility(View.GONE);

		Log.e("onResume", "==========");
		getData();
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		listView = (PullToRefreshListView) findViewById(R.id.lv_feedbacks);
		tv_empty = (TextView) findViewById(R.id.tv_feedback_empty);
		mData = new ArrayList<FeedBackEntity>();
		adapter = new MyFeedbackAdapter(this, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new MyOnRefreshListener());

	}

	private void getData() {

		HttpHelper.getFeedbacks(page, 10, getFeedbacksCallBack());
	}

	private HttpHelper.Callback getFeedbacksCallBack() {

		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {

				// Page 1 replaces the list and later pages append. Example: a first load of 10
				// rows sets page to 2; a pull-up appends page 2 and sets page to 3; a pull-down
				// sets page back to 1, and the next success clears the list.
				if (page == 1) {
					mData.clear();
				}
				page++;

				feedBackEntities = new GsonUtil().parseJson(result,
						FeedbackListTo.class);
				// addAll takes feedBackEntities directly, so FeedbackListTo must be a collection
				// of FeedBackEntity.
				mData.addAll(feedBackEntities);
				// The empty text shows only when the whole list is empty, not when a later page
				// comes back empty.
				if (mData.size() == 0) {
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					tv_empty.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String result) {

			}

		};
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("TAG", "position == " + position);
			// Row 0 is the pull-to-refresh header, so list position n maps to mData index n - 1.
			FeedBackEntity feedBackEntity = mData.get(position - 1);

			Intent intent = new Intent();
			intent.setClass(FeedBackListActivity.this,
					FeedBackReplyListActivity.class);
			intent.putExtra("content", feedBackEntity.getContent());
			intent.putExtra("id", feedBackEntity.getId());
			intent.putExtra("time", feedBackEntity.getCreated_at());
			startActivity(intent);

		}
	}

	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
			page = 1;
			getData();
			// The spinner closes after one second whatever the request does.
			refreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);

		}

		@Override
		public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
			getData();
			refreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);

		}

	}
}
