/*
 * Shows the signed-in account's bookmarked books in a pull-to-refresh list and opens a book's
 * saved bookmarks on tap. onResume and a pull-down both empty the adapter and call
 * HttpHelper.AccountBookmark. The shared callback parses the reply, swaps the books field for the
 * server list, and switches between the list and an empty-state layout. onItemClick indexes the
 * books field, so it must match what the adapter was last given.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.BookmarkAdapter;
import com.garveto.jinyong.entity.BookmarkEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.BookmarkTo;
import com.garveto.jinyong.to.BookmarksTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.ptrlv_book_mark)
	private PullToRefreshListView ptrlv_book_mark;

	/**
	 * Replaced wholesale on each successful load, never appended to; both the adapter and
	 * onItemClick read from it.
	 */
	private List<BookmarkTo> books;

	private BookmarkAdapter bookMarkAdapter;

	@ViewInject(R.id.rl_empty)
	private RelativeLayout rl_empty;

	/**
	 * Last parsed response; only its book list is used after parsing.
	 */
	private BookmarksTo bookmark;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_book_mark;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_mybookmark), R.color.font_1);
		setTitleBarBackground(R.color.bar);
		showBackButton(1);
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		books = new ArrayList<BookmarkTo>();

		bookMarkAdapter = new BookmarkAdapter(this);
		ptrlv_book_mark.setAdapter(bookMarkAdapter);
		ptrlv_book_mark.setOnItemClickListener(this);
		// Pull-from-start only: the list reloads in full and has no paging.
		ptrlv_book_mark.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrlv_book_mark.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Hides the spinner after 2 s even if no callback arrives.
				ptrlv_book_mark.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrlv_book_mark.onRefreshComplete();
					}
				}, 2000);
				// Clearing first leaves the list blank while the request is out, so old rows are
				// not shown if it fails.
				books.clear();
				bookMarkAdapter.setData(books);
				HttpHelper.AccountBookmark(getAccountBookmarkCallback());
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		books.clear();
		bookMarkAdapter.setData(books);
		// Reloads on every return, so bookmarks changed on another screen appear here.
		HttpHelper.AccountBookmark(getAccountBookmarkCallback());
	}

	private HttpHelper.Callback getAccountBookmarkCallback() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
		
				bookmark = new GsonUtil().parseJson(result, BookmarksTo.class);

				// books now points to the server's list object, and the earlier empty list is
				// dropped.
				books = bookmark.getBooks();
				// With zero books the list is hidden and rl_empty is shown, so no pull is possible
				// until the screen resumes.
				if (books.size() == 0) {
					rl_empty.setVisibility(View.VISIBLE);
					ptrlv_book_mark.setVisibility(View.GONE);
				} else {
					ptrlv_book_mark.setVisibility(View.VISIBLE);
					rl_empty.setVisibility(View.GONE);
				}
				bookMarkAdapter.setData(books);
				ptrlv_book_mark.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					String msg = json.optString("msg");
					Toast.makeText(BookmarkActivity.this,
							getString(R.string.toast_failure_bookmark) + msg,
							Toast.LENGTH_SHORT).show();
					ptrlv_book_mark.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BookmarkActivity.this,
							getString(R.string.toast_failure_bookmark),
							Toast.LENGTH_SHORT).show();
					ptrlv_book_mark.onRefreshComplete();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position counts the pull-to-refresh header as row 0, so tapping the first book gives 1
		// and reads books.get(0).
		List<BookmarkEntity> booksmarks = books.get(position - 1).getBookmarks();
		Intent intent = new Intent(this,
				BookMarkSectionActivity.class);
		// The cast means the entity list must be Serializable at runtime for this extra to be
		// added.
		intent.putExtra("bs", (Serializable) booksmarks);
		intent.putExtra("bookTitle", books.get(position - 1).getTitle());
		intent.putExtra("bookId", books.get(position - 1).getId());
		intent.putExtra("book_icon", books.get(position - 1).getCover());
		startActivity(intent);
	}

}
