/*
 * Shows the user's saved books or events, chosen with a two-button radio group, and opens the
 * matching detail screen on tap. Both adapters are built once from DBHelper in initialize. The
 * radio handler swaps which adapter the ListView uses and sets isEvent to match. onResume posts
 * the results of two HttpHelper favorite calls to the application's thread handler, and update
 * reloads both adapters from DBHelper.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.underworld.UnderwordDetailsActivity;
import com.garveto.jinyong.adapter.BookFavoriteAdapter;
import com.garveto.jinyong.adapter.EventFavoriteAdapter;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.Observable;

/**
 * Lists book or event favorites from DBHelper in one ListView. isEvent records which adapter is
 * showing, and click handling depends on it.
 */
public class FavoriteActivity extends BaseActivity {
	@ViewInject(R.id.section_menu)
	private RadioGroup section_menu;
	@ViewInject(R.id.favorite_listview)
	private ListView favorite_listview;
	/**
	 * False means the book adapter is showing. It must be set in the same case that swaps the
	 * adapter, or a tap opens the wrong detail screen.
	 */
	private boolean isEvent = false;

	private BookFavoriteAdapter bookFavoriteAdapter;
	private EventFavoriteAdapter eventFavoriteAdapter;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_favorite;
	}

	@Override
	public void setTitleBar() {
		setTitleText(R.string.title_favorite).showBackButton(1);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		bookFavoriteAdapter = new BookFavoriteAdapter(
				this, DBHelper.getBookFavorites());
		eventFavoriteAdapter = new EventFavoriteAdapter(
				this, DBHelper.getEventFavorites());
		// Checking the book button fires onCheckedChanged, which attaches the first adapter; until
		// then the list has no adapter.
		section_menu.check(R.id.btn_listen_library);
	}

	@OnRadioGroupCheckedChange(R.id.section_menu)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When not logged in the switch is skipped, so the ListView keeps whatever adapter it had,
		// possibly none.
		if (!MyApplication.checkLogin(this)) {
			return;
		}
		Handler threadHandler = MyApplication.threadHandler;
		switch (checkedId) {
		case R.id.btn_listen_library:
			favorite_listview.setAdapter(bookFavoriteAdapter);
			isEvent = false;
			break;
		case R.id.btn_under_world:
			favorite_listview.setAdapter(eventFavoriteAdapter);
			isEvent = true;
			break;
		}
	}

	@OnItemClick(R.id.favorite_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from whichever adapter is attached, so it is a Favorite in both tabs; its
		// id is an event id or a book id depending on isEvent.
		Favorite favorite = (Favorite) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		if (isEvent) {
			intent.setClass(this, UnderwordDetailsActivity.class);
			// The event tab passes the full event loaded from DBHelper, while the book tab passes
			// only the id.
			intent.putExtra("event", DBHelper.getEvent(favorite.id));
		} else {
			intent.setClass(this, BookDetailsActivity.class);
			intent.putExtra("bookId", favorite.id);
		}
		startActivity(intent);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Both tabs are reloaded, so the hidden one is current when the user switches to it.
		eventFavoriteAdapter.setDatas(DBHelper.getEventFavorites());
		bookFavoriteAdapter.setDatas(DBHelper.getBookFavorites());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The HttpHelper calls run here on the calling thread; their results travel in each
		// message's obj field.
		Handler threadHandler = MyApplication.threadHandler;
		// message 8: book favorites, message 9: event favorites
		threadHandler.sendMessage(threadHandler.obtainMessage(
				8, HttpHelper.bookfavorites()));
		threadHandler.sendMessage(threadHandler.obtainMessage(
				9, HttpHelper.eventfavorites()));
	}
}
