/*
 * Shows a book's sections in a full-width window that is only as tall as its content, and returns
 * the section the user picks to the caller. initialize reads the section list, selected position,
 * book id, total size, cover and title from intent extras and hands them to SectionAdapter4.
 * Tapping a free or purchased section finishes with RESULT_OK, carrying that section's list index
 * and id. Tapping any other section opens a buy dialog; a confirmed purchase goes through
 * HttpHelper.buy2 and reports back through the callback from getBuyRequestCallBack. Touches that
 * no view consumes close the window without a result.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.adapter.SectionAdapter4;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil2;
import com.garveto.jinyong.utils.RequestActivity;

import java.util.List;

public class ListViewActivity extends Activity
{

	/**
	 * Static and not assigned in this class; whatever it holds when initialize runs is passed on
	 * to the adapter.
	 */
	public static MyApplication mApplication;

	/**
	 * Comes from the SECTIONS extra and is null when that extra is missing, in which case item
	 * clicks do nothing.
	 */
	private List<SectionEntity> sections2;

	private ListView section_list;

	/**
	 * The caller's selected position (default 0) is used only by the adapter; the click handler's
	 * parameter of the same name shadows it.
	 */
	private int position;

	private int bookId;

	private int bookTotalSize;

	private String bookCover;

	private String bookTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_listview);
		// Full screen width but content height, so the list sits over the previous screen like a
		// dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
		initialize();
	}

	@SuppressWarnings(
	{ "unchecked" })
	private void initialize()
	{
		section_list = (ListView) findViewById(R.id.section_list);
		// Unchecked cast: the caller must put a List of SectionEntity under SECTIONS, or later
		// reads fail with a ClassCastException.
		sections2 = (List<SectionEntity>) getIntent().getSerializableExtra("SECTIONS");
		position = getIntent().getIntExtra("position", 0);
		bookId = getIntent().getIntExtra("bookid", 0);
		bookTotalSize = getIntent().getIntExtra("book_total_size", 0);
		bookCover = getIntent().getStringExtra("book_icon");
		bookTitle = getIntent().getStringExtra("book_title");

		section_list.setAdapter(new SectionAdapter4(this, sections2, bookId, position, bookCover, bookTitle, bookTotalSize, mApplication));
		section_list.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (sections2 != null)
				{
					// The list has no header rows, so the clicked position indexes sections2
					// directly.
					final SectionEntity section = sections2.get(position);
					// Free sections and already-bought ones can be played at once; every other
					// section goes to the purchase path.
					if (section.isIs_free() || section.isHas_purchased())
					{
						Intent intent = new Intent();
						// 将所选章节的位置传递过去
						intent.putExtra("sectionPosition", position);
						// The caller receives both the index into SECTIONS and the section's own
						// id.
						intent.putExtra("sectionId", section.getId());
						setResult(RESULT_OK, intent);
						// setResult must come before finish so that the caller receives the
						// result.
						exit();
					}
					else
					{
						showBuyDialog(section);
					}
				}
			}
		});

	}

	/**
	 * overridePendingTransition only affects the closing animation when it is called right after
	 * finish.
	 */
	private void exit()
	{
		finish();
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
	}

	/**
	 * Activity.onTouchEvent runs only for touches no child view handled, such as empty space. It
	 * closes without setResult, so the caller sees the default RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		exit();
		return true;
	}

	public void showBuyDialog(final SectionEntity section)
	{
		// Two purchase paths are chosen by flavor: the non-DM flavor buys the section in the app,
		// and the DM flavor sends the user to a product page.
		if (!FlavorUtil.isDM())
		{
			// The message is the dialog_buy_section format string filled with the section's price.
			String message = String.format(getString(R.string.dialog_buy_section), section.getPrice());
			AlertDialogUtil.showDialog(this, "温馨提示", message, new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the positive button triggers anything; other buttons do no work in this
					// listener.
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						// Without a token no request is sent, and the user is only asked to
						// register or log in.
						if (MyApplication.getToken() == null)
						{
							Toast.makeText(ListViewActivity.this, "请注册或登录", Toast.LENGTH_SHORT).show();
						}
						else
						{
							HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());
						}
					}
				}
			}, null);
		}
		else
		{
			String message = getString(R.string.dialog_buy_section_dm);
			AlertDialogUtil.showDialog(this, getString(R.string.prompt), message, new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// This listener does not check which button was pressed; any click it receives
					// opens the product page.
					RequestActivity.goDMProduct(ListViewActivity.this);
				}
			}, null);
		}
	}

	public HttpHelper.Callback getBuyRequestCallBack()
	{
		return new HttpHelper.Callback()
		{

			@Override
			public void onSuccess(int statusCode, String result)
			{
				// Reads the player service's static state, not this activity's bookId.
				int bookId = PlayerService.mBookId;
				if (bookId > 0)
				{
					// LOGIN1 is broadcast only when a book is loaded in the player and play mode
					// is 1; in every other case only the toast follows.
					if (PlayerService.mPlayModle == 1)
					{
						Intent intent = new Intent();
						intent.setAction("com.garveto.jinyong.LOGIN1");
						sendBroadcast(intent);
					}
				}
				// The success toast is shown for every successful response, whether or not the
				// broadcast was sent.
				Toast.makeText(ListViewActivity.this, getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, String result)
			{
				// The error body is read as a FailureRequest, and its message is what the user
				// sees; a body that is not one shows the generic network failure text.
				FailureRequest failureRequest = new GsonUtil2().parseJson(result, FailureRequest.class);
				Toast.makeText(ListViewActivity.this, failureRequest != null ? failureRequest.getMsg() : getString(R.string.net_go_out), Toast.LENGTH_SHORT).show();
			}
		};
	}

}
