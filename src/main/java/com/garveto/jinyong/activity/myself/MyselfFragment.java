/*
 * Builds the account tab. It wires click handlers onto the profile, balance and menu entries,
 * hides the purchase-related entries in the DM flavor, and fills nickname, avatar, balance and
 * level from the locally stored account. Each time the fragment becomes visible, onHiddenChanged
 * resets the labels and calls refreshAccountView. When a token exists, that method retries any
 * pending Google Play receipt and syncs the account; in DM it also fetches the subscription expiry
 * over HTTP and caches it in SharedPreferences. Most menu entries go through checkLogin, which
 * shows a login prompt instead of navigating when no token is stored.
 */
package com.garveto.jinyong.activity.myself;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.activity.myself.data.HistoryActivity;
import com.garveto.jinyong.activity.myself.data.MyCommentsActivity;
import com.garveto.jinyong.activity.myself.data.PersonalDataActivity;
import com.garveto.jinyong.activity.myself.data.PurchasedBookActivity;
import com.garveto.jinyong.activity.myself.data.TradingRecordActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.pay.RechargeCenterActivity;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.callback.HeaderBitmapAjaxCallback;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.DmSubscriptionStatus;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.HttpHelper.Callback;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.SpannaleUtil;
import com.garveto.jinyong.view.Constant;

import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyselfFragment extends BaseFragment {
	@ViewInject(R.id.btn_setting)
	private TextView btn_setting;
	@ViewInject(R.id.vip_center)
	private LinearLayout vip_center;
	@ViewInject(R.id.ll_accound_money)
	private LinearLayout ll_accound_money;
	@ViewInject(R.id.ll_lable_group_2)
	private LinearLayout ll_lable_group_2;
	@ViewInject(R.id.account_nickname)
	private TextView account_nickname;
	@ViewInject(R.id.account_money)
	private TextView account_money;
	@ViewInject(R.id.account_level)
	private TextView account_level;
	@ViewInject(R.id.pfrsv)
	private PullToRefreshScrollView pfrsv;
	@ViewInject(R.id.discount_coupon)
	private TextView discount_coupon;
	@ViewInject(R.id.trading_records)
	private TextView trading_records;
	@ViewInject(R.id.order_history_book)
	private TextView order_history_book;
	@ViewInject(R.id.mybookmark)
	private TextView mybookmark;
	@ViewInject(R.id.myself_comments)
	private TextView myself_comments;
	@ViewInject(R.id.view1)
	private View view1;
	@ViewInject(R.id.view2)
	private View view2;
	@ViewInject(R.id.play_history)
	private TextView play_history;
	@ViewInject(R.id.pay)
	private TextView pay;
	@ViewInject(R.id.tv_vip_center)
	private TextView tv_vip_center;
	@ViewInject(R.id.account_dm_subscription_status)
	private TextView account_dm_subscription_status;
	@ViewInject(R.id.play)
	private ImageView play;
	/**
	 * Payment-choice dialog created by showDialog; each of its buttons dismisses it, and the
	 * payment buttons do so before starting the next screen.
	 */
	Dialog setHeadDialog;
	/**
	 * Content view of setHeadDialog; bindDialogEvent looks up its buttons here, so showDialog must
	 * set it before binding.
	 */
	View mDialogView;
	private int payMethod = 0;
	Button mButton;

	@Override
	public int getResource() {
		return R.layout.fragment_myself_v2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// aQuery must be set before initializeAccountView, because every click binding and label
		// update goes through it.
		aQuery = getAquery();
		initializeAccountView();
		pfrsv.setMode(PullToRefreshBase.Mode.DISABLED);// 禁止下拉

	}

	/**
	 * AQuery bound to this fragment's views; null until onActivityCreated assigns it.
	 */
	public AQuery aQuery = null;

	/**
	 * Binds click handlers, applies flavor-specific visibility, then draws the cached account and
	 * runs the same refresh as a show event. The avatar click is bound only outside DM; in DM the
	 * subscription line becomes clickable instead.
	 */
	public void initializeAccountView() {
		if (!FlavorUtil.isDM()) {
			aQuery.id(R.id.account_header).clicked(onClick);
		}
		aQuery.id(R.id.ll_accound_money).clicked(getPayOnClick(0));// 充值
		aQuery.id(R.id.discount_coupon).clicked(onClick);// 优惠券
		aQuery.id(R.id.vip_center).clicked(onClick);// 会员
		aQuery.id(R.id.trading_records).clicked(onClick);// 交易记录
		aQuery.id(R.id.order_history_book).clicked(onClick);// 已订制的书本
		aQuery.id(R.id.mybookmark).clicked(onClick);
		aQuery.id(R.id.myself_comments).clicked(onClick);
		aQuery.id(R.id.btn_setting).clicked(onClick);
		aQuery.id(R.id.account_nickname).clicked(onClick);// 用户名称
		aQuery.id(R.id.play_history).clicked(onClick);// 播放历史
		aQuery.id(R.id.pay).clicked(onClick);// pay充值
		play.setOnClickListener(getPlayOnClickListen());
		// DM hides the balance row, purchase records, bought books, VIP entry, comments and two
		// views, and shows the pay entry in their place.
		if (FlavorUtil.isDM()) {
			ll_accound_money.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);
			trading_records.setVisibility(View.GONE);
			order_history_book.setVisibility(View.GONE);
			vip_center.setVisibility(View.GONE);
			myself_comments.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			aQuery.id(R.id.account_dm_subscription_status).clicked(onClick);
		}
		this.refreshView(DBHelper.getAccount());
		// Called directly so that the label reset and the network refresh also run on first
		// creation, not only on later show events.
		onHiddenChanged(false);
	}

	/**
	 * Reopens the player on the book id PlayerService currently holds; CLEAR_TOP reuses an
	 * existing player instance in the task and closes the activities above it.
	 */
	private OnClickListener getPlayOnClickListen() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PlayerActivity4.class);
				intent.putExtra("action", "second");
				intent.putExtra("bookid", PlayerService.mBookId);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};
	}

	/**
	 * Listener for the balance row: only a logged-in user reaches goPay, otherwise checkLogin
	 * shows the login prompt.
	 */
	private OnClickListener getPayOnClick(final int method) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					goPay();
				}
			}
		};
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// isAdded keeps this from touching views or resources once the fragment is detached; the
		// labels are reloaded from string resources on every show.
		if (isAdded() && !hidden) {
			aQuery.id(R.id.account_money).text(R.string.lang_money);
			aQuery.id(R.id.discount_coupon).text(R.string.lable_discount_coupon);
			aQuery.id(R.id.vip_center).text(R.string.lable_vip_center);
			aQuery.id(R.id.order_history_book).text(R.string.lable_order_history);
			aQuery.id(R.id.trading_records).text(R.string.lable_purchase_records);
			aQuery.id(R.id.play_history).text(R.string.lable_play_history);
			aQuery.id(R.id.mybookmark).text(R.string.lable_my_bookmark);
			aQuery.id(R.id.myself_comments).text(R.string.lable_my_comments);
			aQuery.id(R.id.btn_setting).text(R.string.lable_setting);
			refreshAccountView();
		}
	}

	/**
	 * With a token, this retries a stored Google Play receipt, syncs the account, redraws from the
	 * database copy and, in DM, requests the subscription status.
	 */
	public void refreshAccountView() {
		final String token = getToken();
		if (token != null) {
			// 重新获取一遍用户信息
			this.googleplayValidate();// google play
			MyApplication.syncAccount();
			refreshView(DBHelper.getAccount());
			if (FlavorUtil.isDM()) {
				HttpHelper.dmSubscription_status(getDmSubscription_statusCallBack());
			}
		} else {
			// 未登录
			try {
				// Logged-out state: hides the subscription line, restores the default name,
				// balance label and avatar, and clears the level; the play button still shows
				// whenever PlayerService holds a book id above zero.
				account_dm_subscription_status.setVisibility(View.GONE);
				aQuery.id(R.id.discount_coupon).text(R.string.lable_discount_coupon);
				account_nickname.setText(R.string.label_myself_username);
				aQuery.id(R.id.account_money).text(R.string.lang_money);
				if (!FlavorUtil.isDM()) {
					aQuery.id(R.id.account_header).image(R.drawable.tou_big).clicked(onClick);
				}
				aQuery.id(R.id.account_level).text("");
				play.setVisibility(PlayerService.mBookId > 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Parses the server's expiry, labels it as still valid or already expired, and stores the raw
	 * expiry string under Constant.SUBSCRIPTION_STATUS for later reads.
	 */
	private Callback getDmSubscription_statusCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				DmSubscriptionStatus dss = new GsonUtil().parseJson(result, DmSubscriptionStatus.class);
				account_dm_subscription_status.setVisibility(View.VISIBLE);
				// The expiry is converted to millis and compared with the current time: a later
				// expiry shows the valid-until text, while an equal or earlier one shows the
				// expired text.
				if (TimeHelper.getSystemTime() < TimeHelper.timeToMillis2(dss.getExpired_at())) {
					account_dm_subscription_status.setText("会员包有效期至：" + dss.getExpired_at());
				} else {
					account_dm_subscription_status.setText("会员包已于" + dss.getExpired_at() + "到期");
				}
				// save subscription status in SharedPreferences.
				SharedPreferences pre = getActivity().getSharedPreferences(Constant.DM_SUBSCRIPTION_STATUS,
						Context.MODE_PRIVATE);
				Editor edit = pre.edit();
				edit.putString(Constant.SUBSCRIPTION_STATUS, dss.getExpired_at());
				// commit writes synchronously, so the cached expiry is on disk before the callback
				// returns.
				edit.commit();

			}

			@Override
			public void onFailure(int statusCode, String result) {
				// Only a 404 changes the view; any other failure leaves the subscription line as
				// it was.
				if (statusCode == 404) {
					account_dm_subscription_status.setVisibility(View.GONE);
					account_dm_subscription_status.setText("未购买订阅包");
				}
			}
		};
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		this.refreshView(DBHelper.getAccount());
	}

	/**
	 * A null account leaves the view untouched; any exception while drawing is printed and ends
	 * the redraw at that point.
	 */
	public void refreshView(Account account) {
		try {
			if (account != null) {
				if (!FlavorUtil.isDM()) {
					aQuery.id(R.id.account_header).clicked(onClick).image(account.head, true, true, 300,
							R.drawable.tou_big, new HeaderBitmapAjaxCallback(getActivity(), 1));
					aQuery.id(R.id.account_nickname).text(account.nickname);
				} else {
					// DM shows the username instead of a nickname. An all-digit name starting with
					// 86 is shown without those two digits, so 86123 shows as 123. A digit-only
					// name shorter than two characters, including the empty string, makes
					// substring throw, and the outer catch absorbs it.
					if (isNumeric(account.username)) {// 纯数字
						if (account.username.substring(0, 2).equals("86")) {
							String name = account.username.substring(2);
							aQuery.id(R.id.account_nickname).text(name);
						} else {
							aQuery.id(R.id.account_nickname).text(account.username);
						}

					} else {
						aQuery.id(R.id.account_nickname).text(account.username);
					}
				}
				// The balance text is the tv_langbi label followed by account.balance, styled by
				// SpannaleUtil over the range 0 to 3 with size 15 and the main color.
				account_money.setText(
						SpannaleUtil.setTextSize(getActivity(),
								application.getString(R.string.tv_langbi) + account.balance, 0, 3, 15,
								getResources().getColor(R.color.mainColor)),
						BufferType.SPANNABLE);
				// getLevel receives the level id and the default level label; the shown text is
				// the title of whatever it returns.
				aQuery.id(R.id.account_level).text(
						DBHelper.getLevel(account.levelId, getString(R.string.label_myself_level)).title);
				play.setVisibility(PlayerService.mBookId > 0 ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true for a digit-only string. matches() needs the whole string to fit, and [0-9]*
	 * also accepts zero characters, so "" counts as numeric and "86a" does not.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return is handled, and a "head" extra, when present, replaces the
		// avatar. A null data intent throws here and is caught below.
		if (resultCode == getActivity().RESULT_OK) {
			try {
				String head = data.getStringExtra("head");
				if (head != null) {
					aQuery.id(R.id.account_header).clicked(onClick).image(head, true, true, 300, R.drawable.tou_big,
							new HeaderBitmapAjaxCallback(getActivity(), 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared listener for the menu entries, dispatched by view id. Gated entries return early when
	 * checkLogin fails, so the common startActivity at the end runs only after a target class is
	 * set. The header and settings start their screens themselves.
	 */
	public OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.account_header:// headimage
				if (getToken() == null) {
					intent.setClass(getActivity(), PhoneLoginActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(getActivity(), PersonalDataActivity.class);
					startActivity(intent);
				}
				return;
			// In DM both the subscription line and the pay entry open the product list.
			case R.id.account_dm_subscription_status:
			case R.id.pay:// for dm
				if (checkLogin()) {
					intent.setClass(getActivity(), DMProductsActivity.class);
				} else {
					return;
				}
				break;
			case R.id.discount_coupon:// 优惠券
				if (checkLogin()) {
					intent.setClass(getActivity(), DiscountCouponActivity.class);
				} else {
					return;
				}
				break;
			case R.id.trading_records:// 交易记录
				if (checkLogin()) {
					intent.setClass(getActivity(), TradingRecordActivity.class);
				} else {
					return;
				}
				break;
			case R.id.vip_center:// 会员中心
				if (checkLogin()) {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
				} else {
					return;
				}
				break;
			case R.id.play_history:// 播放历史
				if (checkLogin()) {
					intent.setClass(getActivity(), HistoryActivity.class);
				} else {
					return;
				}
				break;
			case R.id.order_history_book:// 已订制的书本
				if (checkLogin()) {
					intent.setClass(getActivity(), PurchasedBookActivity.class);
				} else {
					return;
				}
				break;
			case R.id.mybookmark:
				if (checkLogin()) {
					intent.setClass(getActivity(), BookmarkActivity.class);
				} else {
					return;
				}
				break;
			case R.id.myself_comments:
				if (checkLogin()) {
					intent.setClass(getActivity(), MyCommentsActivity.class);
				} else {
					return;
				}
				break;
			case R.id.btn_setting:
				Intent intent1 = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent1);
				return;
			// The nickname leads to phone login only when logged out; a tap while logged in does
			// nothing.
			case R.id.account_nickname:// 个人信息
				if (getToken() == null) {
					intent.setClass(getActivity(), PhoneLoginActivity.class);
				} else {
					return;
				}
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};

	/**
	 * Returns true when MyApplication holds a token; otherwise it shows the login prompt and
	 * returns false, so callers just abort.
	 */
	public boolean checkLogin() {
		if (MyApplication.getToken() == null) {
			showLoginAlert();
			return false;
		}
		return true;
	}

	/**
	 * The listener passed in opens the phone login screen when that dialog button is pressed.
	 */
	public void showLoginAlert() {
		AlertDialogUtil.showDialog(getActivity(), getString(R.string.dialog_title),
				getString(R.string.label_register_or_login), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), PhoneLoginActivity.class);
						startActivity(intent);
					}
				}, null);

	}

	/**
	 * 充值
	 */
	public void goPay() {
		Intent intent = new Intent();
		if ("China".equals("China")) {
			intent.setClass(getActivity(), RechargeCenterActivity.class);
			intent.putExtra("payMethod", 0);
		} else {
			intent.setClass(getActivity(), RechargeCenterActivity.class);
			intent.putExtra("payMethod", 1);
		}
		startActivity(intent);

	}

	/**
	 * 选择充值方式
	 */
	public void showDialog(final int type) {
		// show() runs before setContentView because AlertDialog installs its own content when
		// first shown; setting the window content afterwards replaces it.
		setHeadDialog = new AlertDialog.Builder(getActivity()).create();
		setHeadDialog.show();
		mDialogView = View.inflate(getActivity(), R.layout.pay_layout_dialog, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		// 将dialog的宽度设置为整个屏幕的宽度
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
		// The dialog is given the display's full pixel width.
		lp.width = display.getWidth();
		setHeadDialog.getWindow().setAttributes(lp);
		bindDialogEvent(type);
	}

	/**
	 * Binds the dialog buttons. With type 0, Alipay passes payMethod 0 and Google Play passes
	 * payMethod 1 to the recharge center; any other type opens VIP subscription from either
	 * button.
	 */
	private void bindDialogEvent(final int type) {
		Button alipay = (Button) mDialogView.findViewById(R.id.bt_alipay);
		Button goolepay = (Button) mDialogView.findViewById(R.id.bt_google_pay);
		LinearLayout ll_google = (LinearLayout) mDialogView.findViewById(R.id.ll_google);
		Button cancelButton = (Button) mDialogView.findViewById(R.id.bt_cancel2);
		// 国内版删除google play充值
		if (!"China".equals("China")) {
			ll_google.setVisibility(View.VISIBLE);
			alipay.setVisibility(View.GONE);
		} else {
			ll_google.setVisibility(View.GONE);
			alipay.setVisibility(View.VISIBLE);
		}
		// 支付宝点击事件
		alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if (type == 0) {
					intent.setClass(getActivity(), RechargeCenterActivity.class);
					intent.putExtra("payMethod", 0);
					setHeadDialog.dismiss();
				} else {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
					setHeadDialog.dismiss();
				}
				startActivity(intent);
			}
		});
		goolepay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if (type == 0) {
					intent.setClass(getActivity(), RechargeCenterActivity.class);
					intent.putExtra("payMethod", 1);
					setHeadDialog.dismiss();
				} else {
					intent.setClass(getActivity(), VipSubscriptionActivity.class);
					setHeadDialog.dismiss();
				}
				startActivity(intent);
			}
		});
		// Cancel only dismisses the dialog and starts nothing.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setHeadDialog.dismiss();
			}
		});
	}

	/**
	 * Resends a Google Play receipt and signature saved in SPUtils; the literal "null" is the
	 * default that marks them as absent. On success both keys are removed and the account is
	 * synced again. On failure the keys stay, so the receipt is retried on the next
	 * refreshAccountView.
	 */
	public void googleplayValidate() {
		final SPUtils sp = SPUtils.getInstance(getActivity());
		String googleOriginalJson = sp.getString("googleOriginalJson", "null");
		String googleSignature = sp.getString("googleSignature", "null");

		if (!googleOriginalJson.equals("null") && !googleSignature.equals("null")) {
			HttpHelper.googleplayValidate2(googleOriginalJson, googleSignature, new Callback() {
				@Override
				public void onSuccess(int statusCode, String result) {
					sp.remove("googleOriginalJson");
					sp.remove("googleSignature");
					MyApplication.syncAccount();
				}

				@Override
				public void onFailure(int statusCode, String result) {
				}
			});
		}

	}
}
