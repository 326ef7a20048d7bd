/*
 * Shows a full-width, content-high menu of share targets and extra actions for a book or one of
 * its sections, then closes itself. initialize reads the intent extras, picks which extra row is
 * visible, builds the share text and wires up the grid and the text rows. A grid tap calls one
 * share method, which fills Platform.ShareParams and hands them to ShareSDK with this activity as
 * listener. Section shares to WeChat and QQ first fetch the section's audio URL over HTTP.
 * ShareSDK's complete, cancel and error callbacks post a code to handler, which shows a toast,
 * sets RESULT_OK and finishes.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.AddFeedbackActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.adapter.ShareAdapter;
import com.garveto.jinyong.dao.URL;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.HashMap;

public class MoreActivity extends Activity implements PlatformActionListener
{

	public static final String YYB = "http://a.app.qq.com/o/simple.jsp?pkgname=com.garveto.jinyong";

	public static final String URL = "http://www.listen-app.example/app/android";

	/**
	 * Base of every share link; the book id is appended, so book 42 yields this prefix followed by
	 * 42.
	 */
	public static final String YYB2 = "https://cloud.listen-app.example/book/share/";

	@ViewInject(R.id.gv_play_more)
	private GridView gv_play_more;

	@ViewInject(R.id.play_more_cancle)
	private TextView play_more_cancle;

	@ViewInject(R.id.tv_bookmark_list)
	private TextView tv_bookmark_list;

	@ViewInject(R.id.tv_complain)
	private TextView tv_complain;

	@ViewInject(R.id.tv_book_detail)
	private TextView tv_book_detail;

	/**
	 * Taken from the bookId extra and defaults to 0 when that extra is absent.
	 */
	private int mBookId;

	/**
	 * 0 means the book itself is shared; any other value is a section id, and WeChat and QQ shares
	 * then fetch that section's audio URL first.
	 */
	private int mSectionId;

	private String mBookTitle;

	/**
	 * Share text built once in initialize and reused by every platform.
	 */
	private String mMassage;

	private String mImagePath;

	/**
	 * The framework creates activities through this no-argument constructor, so the static context
	 * is not set on that path.
	 */
	public MoreActivity()
	{
	}

	/**
	 * Stores into a static field shared by all instances; this is the only assignment to it.
	 */
	public MoreActivity(Context context)
	{
		this.context = context;
		Log.e("TAG", "this.context == " + this.context);
	}

	/**
	 * Static, so it outlives any single instance; the login checks in MyOnClickListener read it.
	 */
	private static Context context;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_more);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
		// Must run after setContentView so the @ViewInject fields are filled before initialize
		// uses them.
		ViewUtils.inject(this);

		// ShareSDK is initialised before any share method calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);

		initialize();

	}

	private void initialize()
	{
		// Tag 1 shows the bookmark row and tag 2 shows the book-detail row; any other tag leaves
		// both rows as the layout defines them and attaches no listener to either.
		int tag = getIntent().getIntExtra("tag", 0);

		if (tag == 1)
		{
			tv_bookmark_list.setVisibility(View.VISIBLE);
			tv_book_detail.setVisibility(View.GONE);
			tv_bookmark_list.setOnClickListener(new MyOnClickListener());
		}
		else if (tag == 2)
		{
			// Only tag 2 reads the title, because only the book-detail row passes it on.
			mBookId = getIntent().getIntExtra("bookId", 0);
			mBookTitle = getIntent().getStringExtra("bookTitle");
			tv_bookmark_list.setVisibility(View.GONE);
			tv_book_detail.setVisibility(View.VISIBLE);
			tv_book_detail.setOnClickListener(new MyOnClickListener());
		}
		// Read again for every tag, so share links carry the book id even when tag is 1.
		mBookId = getIntent().getIntExtra("bookId", 0);

		mSectionId = getIntent().getIntExtra("sectionId", 0);
		Log.e("TAG", "mSectionId == " + mSectionId);

		// label_share_model is formatted with the massage extra and the book id, in that order.
		mMassage = getString(R.string.label_share_model, getIntent().getStringExtra("massage"), mBookId);

		mImagePath = getIntent().getStringExtra("imagePath");

		// The order of ShareAdapter's items must match the position switch in
		// MyOnItemClickListener.
		gv_play_more.setAdapter(new ShareAdapter(this));

		tv_complain.setOnClickListener(new MyOnClickListener());

		play_more_cancle.setOnClickListener(new MyOnClickListener());

		gv_play_more.setOnItemClickListener(new MyOnItemClickListener());
	}

	private class MyOnItemClickListener implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Positions 0 to 5 map to WeChat Moments, WeChat, QQ, QZone, Weibo and SMS; any other
			// position does nothing.
			switch (position)
			{
			case 0:
				shareToWechatMoments();
				break;
			case 1:
				shareToWechat();
				break;
			case 2:
				qq();
				break;
			case 3:
				qqZone();
				break;
			case 4:
				weiBo();
				break;
			case 5:
				SMS();
				break;
			default:
				break;
			}
		}

	}

	/*
	 * 点击按钮弹出
	 */
	private class MyOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent;

			switch (v.getId())
			{
			case R.id.tv_bookmark_list:
				intent = new Intent();

				// This is the static field, which only the one-argument constructor sets.
				Log.e("TAG", "context == " + context);
				
				// When checkLogin2 returns false no screen opens, but the menu still closes after
				// the switch.
				if(MyApplication.checkLogin2(context)){
					intent.setClass(MoreActivity.this, BookmarkActivity.class);
					startActivity(intent);
				}

				break;
				
			case R.id.tv_book_detail:
				intent = new Intent();

				intent.setClass(MoreActivity.this, BookDetailsActivity.class);
				intent.putExtra("bookId", mBookId);
				intent.putExtra("title", mBookTitle);
				startActivity(intent);

				break;

			case R.id.tv_complain:
				intent = new Intent();

				if (MyApplication.checkLogin2(context))
				{
					intent.setClass(MoreActivity.this, AddFeedbackActivity.class);
					startActivity(intent);
				}

				break;

			default:
				break;
			}
			// Every click, including the cancel row that falls through to default, ends with
			// RESULT_OK and closes the menu.
			setResult(RESULT_OK);
			exit();
		}
	}

	public void exit()
	{
		finish();
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Tapping empty space also reports RESULT_OK before closing.
		setResult(RESULT_OK);
		exit();
		return true;
	}

	/**
	 * 发短信
	 */
	private void SMS()
	{
		Platform.ShareParams sp = new Platform.ShareParams();
		// No recipient address is set; only the message text is filled in.
		sp.setAddress("");
		sp.setText(mMassage);

		Platform circle = ShareSDK.getPlatform(ShortMessage.NAME);
		circle.setPlatformActionListener(this);

		circle.share(sp);
	}

	/**
	 * 微博
	 */
	private void weiBo()
	{
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);

		weibo.share(sp);
	}

	/**
	 * QQ空间
	 */
	private void qqZone()
	{
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		// The title links to the book's share page built from YYB2 plus the book id.
		sp.setTitleUrl(YYB2 + mBookId); // 标题的超链接
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);
		sp.setSite(getString(R.string.app_name));
		sp.setSiteUrl("http://www.listen-app.example/home/");

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this);

		qzone.share(sp);
	}

	/**
	 * Created during construction on the main thread, so ShareSDK callbacks that post here have
	 * their toasts and finish run on that thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// 1 means success, 2 cancel, 3 failure with the error text in obj, and 4 the prompt to
			// install the QQ client.
			switch (msg.what)
			{
			case 1:
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "分享失败" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "请安装QQ客户端", Toast.LENGTH_LONG).show();
				break;
			}

			// Every message, whatever its code, ends by setting RESULT_OK and finishing, so any
			// share callback closes the menu.
			Log.e("TAG", "分享返回onCancel");
			setResult(RESULT_OK);
			exit();
		};
	};

	/**
	 * 微信
	 */
	@SuppressWarnings("deprecation")
	private void shareToWechat()
	{
		// 书籍
		if (mSectionId == 0)
		{
			// Book share: the link points at the book page and carries no audio.
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getString(R.string.app_name));
			sp.setUrl(YYB2 + mBookId); // 针对 微信 的 文本/链接
			sp.setTitleUrl(YYB2 + mBookId);
			sp.setText(mMassage);
			sp.setImageUrl(mImagePath);// 图片地址/类型图片
			sp.setShareType(4);

			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(this);

			weixin.share(sp);
		}
		// 章节
		else
		{
			// Section share: the section's download info is fetched asynchronously, and the WeChat
			// share starts only in one of the two callbacks.
			HttpHelper.getDownload2("section", mSectionId, new HttpHelper.Callback()
			{

				@Override
				public void onSuccess(int statusCode, String result)
				{
					// 章节分享
					URL url = new GsonUtil().parseJson(result, URL.class);

					Log.e("TAG", "url == " + url.getUrl());

					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					sp.setUrl(YYB2 + mBookId); // 针对 微信 的 文本/链接
					// The fetched audio URL is what makes this share differ from a book share.
					sp.setMusicUrl(url.getUrl()); // 音乐地址
					sp.setTitleUrl(YYB2 + mBookId);

					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);// 图片地址/类型图片
					sp.setShareType(4);

					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(MoreActivity.this);

					weixin.share(sp);
				}

				@Override
				public void onFailure(int statusCode, String result)
				{
					// On failure the book-style share is sent without a music URL, so the user
					// still gets a share.
					Log.e("TAG", "onFailure == " + statusCode + result);

					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));
					sp.setUrl(YYB2 + mBookId); // 针对 微信 的 文本/链接
					sp.setTitleUrl(YYB2 + mBookId);

					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);// 图片地址/类型图片
					sp.setShareType(4);

					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(MoreActivity.this);

					weixin.share(sp);
				}
			});
		}
	}

	/**
	 * 微信朋友圈
	 */
	@SuppressWarnings("deprecation")
	private void shareToWechatMoments()
	{
		// Moments always shares the book link, even when a section id was passed.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(getString(R.string.app_name));
		sp.setUrl(YYB2 + mBookId); // 针对 微信 的 文本/链接
		sp.setTitleUrl(YYB2 + mBookId); // 地址
		sp.setText(mMassage);
		sp.setImageUrl(mImagePath);// 图片地址/类型图片
		sp.setShareType(4);

		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
		weixin.setPlatformActionListener(this);

		weixin.share(sp);
	}

	/**
	 * QQ
	 */
	@SuppressWarnings("deprecation")
	private void qq()
	{
		// 书籍
		if (mSectionId == 0)
		{
			// QQ book share: title link and text only, with no audio.
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getString(R.string.app_name));

			sp.setTitleUrl(YYB2 + mBookId); // 标题的超链接

			sp.setText(mMassage);
			sp.setImageUrl(mImagePath);

			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(this);

			qq.share(sp);
		}
		// 章节
		else
		{
			// Same two-step flow as shareToWechat: fetch the section's audio URL, then share with
			// it, or share without it on failure.
			HttpHelper.getDownload2("section", mSectionId, new HttpHelper.Callback()
			{

				@Override
				public void onSuccess(int statusCode, String result)
				{
					// The parsed url supplies the music URL set below.
					URL url = new GsonUtil().parseJson(result, URL.class);

					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));

					sp.setTitleUrl(YYB2 + mBookId); // 标题的超链接
					sp.setMusicUrl(url.getUrl());

					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);

					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(MoreActivity.this);

					qq.share(sp);
				}

				@Override
				public void onFailure(int statusCode, String result)
				{
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(getString(R.string.app_name));

					sp.setTitleUrl(YYB2 + mBookId); // 标题的超链接

					sp.setText(mMassage);
					sp.setImageUrl(mImagePath);

					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(MoreActivity.this);

					qq.share(sp);
				}
			});
		}
	}

	@Override
	public void onCancel(Platform platform, int action)
	{
		// Each listener callback only posts a code, and handler does the UI work.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res)
	{
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable)
	{
		// The error text is also forwarded to the user through msg.obj below.
		throwable.printStackTrace();
		Log.e("TAG", "arg1 = " + action);

		// For QZone errors code 4 is queued before code 3, so the install prompt and then the
		// failure toast are both handled.
		if (platform.getName().equals(QZone.NAME)) // QQ空间是为了验证未安装客户端 提示错误信息
		{
			handler.sendEmptyMessage(4);
		}
		Message msg = new Message();
		msg.what = 3;
		msg.obj = throwable.getMessage();
		handler.sendMessage(msg);
	}

}
