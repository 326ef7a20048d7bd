/*
 * Shows one book's details and its section list. initialize reads the book id, builds two header
 * views and the section adapter, then fetches the book; onResume and pull-to-refresh fetch it
 * again. The success callback parses the JSON into mData, rebuilds and re-attaches the headers,
 * caches the raw JSON in shared preferences keyed by book id, and hands the book to the adapter.
 * Item clicks map list positions to sections and open the player for free or bought sections, or
 * the product page otherwise. mData is shared by every handler and is only set by a successful
 * fetch.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.SectionAdapter;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.RequestActivity;
import com.garveto.jinyong.utils.ToastUtil;
import com.garveto.jinyong.widget.DescriptorView;

public class BookDetailsDMActivity extends BaseActivity {
	@ViewInject(R.id.book_section_list)
	private PullToRefreshListView book_section_list;
	private SectionAdapter mAdapter;
	private DescriptorView mDescriptorView;
	private View mHeaderView;
	private String tag = BookDetailsDMActivity.class.getSimpleName();
	/**
	 * Taken from the intent extra "bookId", where -1 means the extra was absent.
	 */
	private int bookId;
	private BookDetialTo mData;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_book_details_dm;
	}

	@Override
	public void setTitleBar() {
		String title = getIntent().getStringExtra("title");
		setTitleText(title, R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override protected void onResume() {
		super.onResume();
		showPlayButton(R.drawable.ic_running_org);
		// Fetches again each time the screen returns, so the purchase labels and section list come
		// from a fresh response.
		getData();
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		bookId = getIntent().getIntExtra("bookId", -1);
		LogUtil.e(tag, "bookId == " + bookId);
		// The saved state is consulted only when the intent carried no id.
		if (bookId == -1 && savedInstanceState != null) {
			bookId = savedInstanceState.getInt("bookId");
		}

		mHeaderView = View.inflate(this, R.layout.book_detials_pager_header, null);

		mDescriptorView = new DescriptorView(this, R.string.label_book_descriptors);
		mDescriptorView.setPadding(0, 0, 0, 0);

		// Seeds the adapter with the player service's current position, so the playing section can
		// be marked before any click.
		mAdapter = new SectionAdapter(this, PlayerService.currentPosition);
		book_section_list.getRefreshableView().setAdapter(mAdapter);

		book_section_list.setOnItemClickListener(new MyOnItemClickListener());
		book_section_list.setOnRefreshListener(new MyOnrefreshListener());

		getData();
	}

	// 获取数据
	private void getData() {
		// Gives no return value: each response reaches the callback, which rebuilds the headers
		// and the list.
		HttpHelper.getBook(bookId, getBookDetailsCallback());
	}

	/**
	 * 书籍详情请求回调
	 */
	private HttpHelper.Callback getBookDetailsCallback() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				BookDetialTo to = new GsonUtil().parseJson(result, BookDetialTo.class);
				mData = to;
				// After an earlier success this pair is attached and the count is above one;
				// removing both before adding them again stops each refresh from stacking
				// duplicate headers.
				if (book_section_list.getRefreshableView().getHeaderViewsCount() > 1) {
					book_section_list.getRefreshableView().removeHeaderView(mHeaderView);
					book_section_list.getRefreshableView().removeHeaderView(mDescriptorView);
				}
				initHeaderView1(mHeaderView);
				mDescriptorView.setDetail(mData.getDescriptor());
				book_section_list.getRefreshableView().addHeaderView(mHeaderView);
				book_section_list.getRefreshableView().addHeaderView(mDescriptorView);
				// The literal "null" is the default for a missing key, so the first response for a
				// book is saved and later ones update the stored JSON.
				if (SPUtils.getInstance(BookDetailsDMActivity.this).getString(mData.getId() + "", "null").equals("null")) {
					LogUtil.e(tag, "添加书籍详情缓存");
					SPUtils.getInstance(BookDetailsDMActivity.this).save(mData.getId() + "", result);
				} else {
					LogUtil.e(tag, "更新");
					SPUtils.getInstance(BookDetailsDMActivity.this).update(mData.getId() + "", result);
				}
				mAdapter.setDatas(mData);
			}

			@Override
			public void onFailure(int statusCode, String result) {
				// 解析json
				FailureRequest failureRequest = new GsonUtil2().
						parseJson(result, FailureRequest.class);
				// A body that does not parse into a FailureRequest falls back to the generic
				// network message; otherwise the server's own message is shown.
				if (failureRequest == null) {
					Toast.makeText(BookDetailsDMActivity.this, R.string.net_go_out, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BookDetailsDMActivity.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		};
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.e(tag, "position ==== " + position);
			// 跳过两个头部View
			if (position == 1 || position == 2) {
				return;
			}

			SectionEntity section = mData.getSections().get(position - 3);
			// Only free or already bought sections play; any other section goes to the product
			// page.
			if (section.isIs_free() || section.isHas_purchased()) {

				int bookid = mData.getId();

				Intent intent = new Intent(BookDetailsDMActivity.this, PlayerActivity4.class);
				String action = Action.getAction(BookDetailsDMActivity.this, section.getId());
				intent.putExtra("action", action);
				// The player receives the section index, not the list position.
				intent.putExtra("position", position - 3);
				intent.putExtra("offset", 0);
				intent.putExtra("bookid", bookid);

				//书籍图片标题总字节数
				intent.putExtra("book_icon", mData.getCover());
				intent.putExtra("book_title", mData.getTitle());
				intent.putExtra("book_totle_size", mData.getTotal_file_size());

				// If the player activity is already in the task, the activities above it are
				// closed and this intent goes to the existing instance instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				// 设置被点击的对象
				SectionAdapter.mSectionPosition = position - 3;
				mAdapter.notifyDataSetChanged();
			} else {
				// 跳转到购买页面
				RequestActivity.goDMProduct(BookDetailsDMActivity.this);
			}
		}
	}

	/**
	 * 购买提示对话框
	 */
	public void showBuyDialog() {
		// The positive button opens the product page; the null listener leaves the other button
		// with no action beyond closing.
		String str = getString(R.string.dialog_buy_section_dm);
		AlertDialogUtil.showDialog(this, getString(R.string.prompt), str, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				RequestActivity.goDMProduct(BookDetailsDMActivity.this);
			}
		}, null);
	}

	private class MyOnrefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

			// The list refreshes through the same callback as the first load.
			getData();

			// The spinner is cleared after a fixed 1000 ms, whether or not the request has
			// finished.
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	// 初始化头头部View中的数据
	private void initHeaderView1(View headerView) {
		ImageView book_cover_image = (ImageView) headerView.findViewById(R.id.book_cover_image);
		ImageView iv_play = (ImageView) headerView.findViewById(R.id.iv_play);
		TextView book_title = (TextView) headerView.findViewById(R.id.book_title);
		TextView book_language = (TextView) headerView.findViewById(R.id.book_language);
		TextView book_broadcast = (TextView) headerView.findViewById(R.id.book_broadcast);
		TextView book_author = (TextView) headerView.findViewById(R.id.book_author);
		TextView book_order = (TextView) headerView.findViewById(R.id.book_order);
		TextView book_size = (TextView) headerView.findViewById(R.id.book_size);
		TextView book_price = (TextView) headerView.findViewById(R.id.book_price);
		TextView book_pre_size = (TextView) headerView.findViewById(R.id.book_pre_size);
		LinearLayout ll_pprice = (LinearLayout) headerView.findViewById(R.id.ll_pprice);
		LinearLayout ll_buy = (LinearLayout) headerView.findViewById(R.id.ll_buy);
		Button book_details_tv_buy = (Button) headerView.findViewById(R.id.book_details_tv_buy);

		// The button label follows the book's purchase state. Its click handler rechecks the same
		// flag.
		if (mData.isHas_purchased()){
			book_details_tv_buy.setText(getString(R.string.has_buy));
		}else {
			book_details_tv_buy.setText(getString(R.string.buys));
		}
		book_details_tv_buy.setOnClickListener(new MyOnClickListener());

		// This screen hides the play icon and the price row and shows the buy row instead.
		iv_play.setVisibility(View.GONE);
		ll_pprice.setVisibility(View.GONE);
		ll_buy.setVisibility(View.VISIBLE);
		// 设置数据
		ImageLoaderUtils.display(this, book_cover_image, mData.getCover());

		book_title.setText(mData.getTitle());
		book_language.setText(mData.getDialect().getName());
		book_broadcast.setText(mData.getRecorder());
		book_author.setText(mData.getAuthor());
		book_order.setText("" + mData.getCount_of_sections());
		// Total bytes are shown in MiB through StringHelper.
		book_size.setText("" + StringHelper.format2MiB(mData.getTotal_file_size()));
		book_price.setText("" + mData.getPrice());
		book_pre_size.setText(String.format(getString(R.string.label_price), mData.getFull_price()));
		// The strike-through flag is ORed into the existing paint flags, so the full price is
		// crossed out without losing the other flags.
		book_pre_size.getPaint().setFlags(book_pre_size.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class MyOnClickListener implements View.OnClickListener{

		@Override public void onClick(View v) {
			switch (v.getId()){
				case R.id.book_details_tv_buy:
					// A book not yet bought goes to the product page. A bought one only shows the
					// "has buy" toast.
					if (!mData.isHas_purchased()){
						RequestActivity.goDMProduct(BookDetailsDMActivity.this);
					}else {
						ToastUtil.ToastShow(BookDetailsDMActivity.this,getString(R.string.has_buy));
					}
					break;
			}
		}
	}
}
