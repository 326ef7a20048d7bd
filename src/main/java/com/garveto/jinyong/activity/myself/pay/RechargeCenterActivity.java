/*
 * Lists recharge products and starts payment for the chosen one. The flow depends on the
 * "payMethod" intent extra. With 0, server Alipay products go straight to the adapter and a tap
 * opens PayWayActivity. With 1, Google Play products are loaded, IabHelper is set up, store prices
 * are filled in and a tap launches an in-app purchase, which is consumed and then validated on the
 * server. A bottom dialog can also order directly through Alipay or WeChat. The footer is
 * refreshed on every resume to offer either code redemption or login.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.MMBillingActivity;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.adapter.RechargeCenterAdaper;
import com.garveto.jinyong.dao.WxOrder;
import com.garveto.jinyong.entity.RechargeProductEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.HttpHelper.Callback;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.other.Result;
import com.garveto.jinyong.to.RechargeProductsTo;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCenterActivity extends BaseActivity {

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_recharge_center;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_recharge_center), R.color.font_0)
				.showBackButton(1);
		setTitleBarBackground(R.color.bar);

	}

	/**
	 * Bound to the footer view in getFooterView, which initialize calls, so refreshFootView always
	 * finds the footer's views after setup.
	 */
	private AQuery aQuery = null;
	@ViewInject(value = R.id.recharge_center_listview)
	private ListView recharge_center_listview;
	private ProgressDialog dialog = null;
	private ProgressDialog google_confirm_dialog = null;
	/**
	 * Created in the Alipay result handler just before server validation and dismissed by
	 * getAlipayValidateCallback on either outcome.
	 */
	private ProgressDialog alipay_confirm_dialog = null;
	private RechargeCenterAdaper adapter;
	/**
	 * 0 selects the Alipay product list and 1 the Google Play list; any other value leaves adapter
	 * unset and loads no products.
	 */
	private int payMethod;
	/**
	 * Message codes that mHandler turns into toasts.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private IWXAPI api;
	View mDialogView = null;
	Dialog setHeadDialog = null;
	/**
	 * Google Play products from the server, filled by getGoogleRequestCallBack; its order sets
	 * both the SKU query list and the item looked up on a tap.
	 */
	List<RechargeProductEntity> resourcList;
	/**
	 * Static, created in initGooglePlay and disposed and set to null in onDestroy;
	 * onActivityResult forwards results only while it is non-null.
	 */
	public static IabHelper mHelper;

	@Override
	public void initialize(Bundle savedInstanceState) {
		resourcList = new ArrayList();
		// The empty header takes list position 0, so adapter item n shows at position n + 1;
		// ListView wraps the adapter, and the wrapper's getItem takes raw list positions.
		recharge_center_listview.addHeaderView(new View(this));
		recharge_center_listview.addFooterView(getFooterView());
		if (FlavorUtil.isMM()) {
			recharge_center_listview.addFooterView(getMMBillingView());
		}
		// A missing extra falls back to 0, the Alipay flow.
		payMethod = getIntent().getIntExtra("payMethod", 0);
		if (payMethod == 0) {
			Log.e("payMethod", payMethod + "");
			adapter = new RechargeCenterAdaper(this);
			recharge_center_listview.setAdapter(adapter);
			HttpHelper.alipayProducts(getRequestCallBack());
		} else if (payMethod == 1) {
			Log.e("payMethod", payMethod + "");
			adapter = new RechargeCenterAdaper(this);
			// This loading dialog stays up until the inventory query in initGooglePlay cancels it.
			dialog = new ProgressDialog(this, 5);
			dialog.setTitle(R.string.dialog_title);
			dialog.setMessage(getString(R.string.dialog_loading));
			recharge_center_listview.setAdapter(adapter);
			// gogole play
			dialog.show();
			HttpHelper.googleplayProducts2(getGoogleRequestCallBack());
		}

	}

	@OnItemClick(value = R.id.recharge_center_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each branch acts only when MyApplication.checkLogin2 reports a logged-in user.
		if (payMethod == 0) {
			if (MyApplication.checkLogin2(this)) {
				// Keeps footer taps out. With 3 products at positions 1 to 3, the first footer is
				// at 4, and 4 - 1 = 3 fails the test.
				if (position - 1 < adapter.getCount()) {
					RechargeProductEntity recharge = (RechargeProductEntity) parent
							.getAdapter().getItem(position);
					goPayWay(recharge);// 跳转微信支付宝
				}

			}

		}

		else if (payMethod == 1) {
			if (MyApplication.checkLogin2(this)) {
				RechargeProductEntity product = resourcList.get(position - 3);
				// The purchase result comes back through onActivityResult, where
				// mHelper.handleActivityResult matches RC_REQUEST and then calls
				// mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(this, product.getProductId(),
						RC_REQUEST, mPurchaseFinishedListener);
			}
		}

	}

	/**
	 * Footer added only for the MM flavor; it opens MMBillingActivity.
	 */
	private View getMMBillingView() {
		View view = View.inflate(getApplicationContext(),
				R.layout.view_mm_billing, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						MMBillingActivity.class));
			}
		});
		return view;
	}

	/**
	 * Passes the product's id, price and descriptor as extras for the next screen.
	 */
	private void goPayWay(RechargeProductEntity recharge) {
		Intent intent = new Intent(RechargeCenterActivity.this,
				PayWayActivity.class);
		intent.putExtra("productId", recharge.getId());
		intent.putExtra("price", recharge.getPrice());
		intent.putExtra("descriptor", recharge.getDescriptor());
		startActivity(intent);// 跳转到玩币方式选择界面
	}

	/**
	 * The dialog is shown before its window content is replaced and its width set to the full
	 * display width. bindDialogEvent reads mDialogView, so it must run after the inflate.
	 */
	public void showDialog(final RechargeProductEntity recharge) {
		// 创建dialog对象
		setHeadDialog = new AlertDialog.Builder(this).create();

		setHeadDialog.show();
		mDialogView = View.inflate(this, R.layout.pay_layout_dialog, null);
		setHeadDialog.getWindow().setContentView(mDialogView);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = setHeadDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		setHeadDialog.getWindow().setAttributes(lp);
		bindDialogEvent(recharge);

	}

	private void bindDialogEvent(final RechargeProductEntity recharge) {
		Button alipay = (Button) mDialogView.findViewById(R.id.bt_alipay);
		// The button with id bt_google_pay places a WeChat order here.
		Button wxpay = (Button) mDialogView.findViewById(R.id.bt_google_pay);
		LinearLayout layout = (LinearLayout) mDialogView
				.findViewById(R.id.ll_google);
		android.widget.Button cancelButton = (Button) mDialogView
				.findViewById(R.id.bt_cancel2);

		alipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order request is sent first, then the dialog closes; the payment continues
				// in getAlipayOrderCallback.
				HttpHelper.alipayOrder2(recharge.getId(),
						getAlipayOrderCallback());
				setHeadDialog.dismiss();

			}

		});

		wxpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HttpHelper.wxpayOrder(recharge.getId(), getWxOrderCallback());
				setHeadDialog.dismiss();

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setHeadDialog.dismiss();
			}
		});
	}

	/**
	 * The server reply is parsed into a WxOrder, which supplies the app id for creating and
	 * registering the WeChat API. Seven server-signed fields are then copied into a PayReq, and
	 * sendReq hands the payment to WeChat. Any exception in parsing or sending is only printed,
	 * and a failed request is only logged.
	 */
	private Callback getWxOrderCallback() {

		Callback callback = new Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				try {
					Log.e("result", result + "");
					WxOrder wxOrder = new GsonUtil().parseJson(result,
							WxOrder.class);
					// Stored in the api field, so each WeChat order replaces the previous
					// instance.
					api = WXAPIFactory.createWXAPI(RechargeCenterActivity.this,
							wxOrder.getAppid(), false);
					api.registerApp(wxOrder.getAppid());
					PayReq req = new PayReq();
					req.appId = wxOrder.getAppid();
					req.partnerId = wxOrder.getPartnerid();
					req.prepayId = wxOrder.getPrepayid();
					req.nonceStr = wxOrder.getNoncestr();
					req.timeStamp = wxOrder.getTimestamp();
					req.packageValue = wxOrder.getPackageX();
					req.sign = wxOrder.getSign();
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String result) {
				Log.e("wxresult", result + "");
			}

		};
		return callback;
	}

	/**
	 * Reads "order_info" from the server reply and passes it to Alipay's PayTask.pay. That call
	 * runs in doInBackground so the UI thread is not blocked. onPostExecute then runs on the UI
	 * thread, where it parses the payment result and can show dialogs.
	 */
	private Callback getAlipayOrderCallback() {

		Callback callback = new Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				try {
					JSONObject json = new JSONObject(result);
					String info = json.getString("order_info");
					new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							PayTask payTask = new PayTask(
									RechargeCenterActivity.this);

							String result = payTask.pay(params[0]);
							return result;
						}

						@Override
						protected void onPostExecute(String s) {
							super.onPostExecute(s);
							try {
								// Captures the text between braces in three lazy groups. For
								// "result={a=1&b=2&sign_type=RSA&sign=xyz}" the groups are
								// "a=1&b=2", "RSA" and "xyz".
								String regix = "result=\\{(.*?)&sign_type=(.*?)&sign=(.*?)\\}";
								Pattern pattern = Pattern.compile(regix);
								Matcher matcher = pattern.matcher(s);
								// With no match, no confirmation dialog opens and no validation
								// request is sent.
								if (matcher.find()) {
									String result = matcher.group(1)
											.replaceAll("\"", "\\\"");
									String sign_type = matcher.group(2)
											.replaceAll("\"", "\\\"");
									String sign = matcher.group(3)
											.replaceAll("\"", "\\\"");

									alipay_confirm_dialog = new ProgressDialog(
											RechargeCenterActivity.this, 5);
									alipay_confirm_dialog
											.setTitle(R.string.dialog_title);
									alipay_confirm_dialog
											.setMessage(getString(R.string.progress_confirming));
									alipay_confirm_dialog.show();

									// Sends the three captured parts to the server; the callback
									// dismisses alipay_confirm_dialog.
									HttpHelper.alipayValidate2(result,
											sign_type, sign,
											getAlipayValidateCallback());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.execute(info);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String result) {

			}

		};
		return callback;
	}

	/**
	 * Both outcomes dismiss alipay_confirm_dialog, so this callback must only be used after that
	 * dialog was created. On success, the confirmation dialog's button closes the activity; on
	 * failure a toast is shown.
	 */
	private Callback getAlipayValidateCallback() {

		Callback callback = new Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				alipay_confirm_dialog.dismiss();
				AlertDialogUtil
						.showDialog4(
								RechargeCenterActivity.this,
								getString(R.string.dialog_pay_success),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									}
								}, null);

			}

			@Override
			public void onFailure(int statusCode, String result) {
				alipay_confirm_dialog.dismiss();
				Toast.makeText(RechargeCenterActivity.this,
						R.string.toast_recharge_failure, Toast.LENGTH_SHORT)
						.show();
			}

		};
		return callback;
	}

	// 列表底部footerview
	private View getFooterView() {
		View view = View.inflate(getApplicationContext(),
				R.layout.view_recharge_center, null);
		aQuery = new AQuery(view);
		return view;
	}

	/**
	 * Decides the footer action from the login token: with a token the button opens code
	 * redemption, without one it opens login. Running on every onResume updates the label after a
	 * return from LoginActivity.
	 */
	public void refreshFootView() {
		if (application.getToken() != null) {
			aQuery.id(R.id.recharge_login).text(R.string.label_recharge_code)
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							toRechargeCodeActivity();
						}
					});
		} else {
			aQuery.id(R.id.recharge_login).text(R.string.label_login)
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							toLoginActivity();
						}
					});
		}
	}

	private void toRechargeCodeActivity() {
		Intent intent = new Intent(getApplicationContext(),
				RechargeCodeActivity.class);
		startActivity(intent);
	}

	private void toLoginActivity() {
		// Request code 0 comes back through onActivityResult.
		startActivityForResult(new Intent(getApplicationContext(),
				LoginActivity.class), 0);
	}

	/**
	 * Casts msg.obj to String and wraps it in a Result, then toasts its result text for RQF_LOGIN
	 * or RQF_PAY. Any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_LOGIN: {
				Toast.makeText(RechargeCenterActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case RQF_PAY: {
				Toast.makeText(RechargeCenterActivity.this, result.getResult(),
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				break;
			}
		}
	};

	private static final int RC_REQUEST = 10001; // request code for the purchase flow

	/**
	 * Only a non-failed purchase is consumed; a failed result does nothing further here.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (!result.isFailure()) {

				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	/**
	 * After a successful consume, the purchase JSON and signature are saved to SPUtils before
	 * server validation. Only onSuccess removes them, so they stay stored when validation fails. A
	 * failed consume shows the purchase-failure alert.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				google_confirm_dialog = new ProgressDialog(
						RechargeCenterActivity.this, 5);
				google_confirm_dialog.setTitle(R.string.dialog_title);
				google_confirm_dialog
						.setMessage(getString(R.string.progress_confirming));
				google_confirm_dialog.show();
				final SPUtils sp = SPUtils.getInstance(RechargeCenterActivity.this);
				sp.save("googleOriginalJson", purchase.getOriginalJson());
				sp.save("googleSignature", purchase.getSignature());
				HttpHelper.googleplayValidate2(purchase.getOriginalJson(),
						purchase.getSignature(),new Callback() {
					@Override
					public void onSuccess(int statusCode, String result) {
						google_confirm_dialog.dismiss();
						//remove sputil
						String originalJson = sp.getString("googleOriginalJson", "null");
						String signature = sp.getString("googleSignature", "null");
						if(!(originalJson.equals("null") || signature.equals("null"))){
							sp.remove("googleOriginalJson");
							sp.remove("googleSignature");
						}
						AlertDialogUtil
						.showDialog4(
								RechargeCenterActivity.this,
								getString(R.string.dialog_pay_success),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();
									}
								}, null);
					}
					
					@Override
					public void onFailure(int statusCode, String result) {
						google_confirm_dialog.dismiss();
						Toast.makeText(RechargeCenterActivity.this, "充值失败了！", Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				// handle error
				showAlertBlok(R.string.label_buy_failure, 3, null);
			}
		}
	};

	/**
	 * Replaces resourcList with the server list, then starts billing setup. The SKU query comes
	 * from resourcList, so setup must follow the load.
	 */
	private Callback getGoogleRequestCallBack() {
		return new Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				resourcList.clear();
				RechargeProductsTo rechargeProductsTo = new GsonUtil()
						.parseJson(result, RechargeProductsTo.class);
				resourcList.addAll(rechargeProductsTo.getProducts());
				initGooglePlay();
			}

			@Override
			public void onFailure(int statusCode, String result) {
			}
		};
	}

	/**
	 * Creates IabHelper with the app's public key and starts setup asynchronously. On success, it
	 * queries inventory with details for the SKUs in resourcList. Each product's amount is
	 * replaced by the store's price. A product whose lookup throws keeps its server amount, and
	 * the exception is printed. The adapter then gets the list and the loading dialog is
	 * cancelled. A failed setup is only printed.
	 */
	private void initGooglePlay() {
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk+anXVP4K94tpc2SSK539WX9Yxo1S4yRs34PGyzJR0TShLH4G+a+1e0AxqqdCC22SKjxeRyqOztIeKbQ2N4uLO9HDdNYjh9IuPGLqkORdBvzG/u4qhhT078g0VVhcuzo09ByRPo5vYZb4jXdCOVvq6sMwLjn1LCjKhEfgyPoJz2r1qWkQMBIfFk6dPSa7LiuSUR9BVV0S88O8DvTWYosb+PALLia6ShQs/z7NU9eXaafMxZUjhbx2JPaWlgbR5axn/yTRGGKb6Z9KSHcg6bJipwKUEPi0X99vIVq00odbOIfr1HGj1IeIHi0H9NhvyRFViy5q/hyxldn1SvDhJfB6wIDAQAB";
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					System.out.println("Problem setting up In-app Billing: "
							+ result);
				} else {
					mHelper.queryInventoryAsync(true, getMoreSkus(),
							new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(
										IabResult result, Inventory inv) {
									for (RechargeProductEntity rechargeProductEntity : resourcList) {
										try {
											String price = inv.getSkuDetails(
													rechargeProductEntity
															.getProductId())
													.getPrice();
											rechargeProductEntity
													.setAmount(price);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									adapter.setDatas(resourcList);
									dialog.cancel();

								}
							});
				}
			}

		});
	}

	/**
	 * Product ids in resourcList order; an empty list gives an empty SKU list.
	 */
	private List<String> getMoreSkus() {
		List<String> skus = new ArrayList<String>();
		for (Iterator<RechargeProductEntity> iterator = resourcList.iterator(); iterator
				.hasNext();) {
			RechargeProductEntity product = iterator.next();
			skus.add(product.getProductId());

		}
		return skus;
	}

	/**
	 * Hands the server's Alipay product list to the adapter unchanged; a failed request shows the
	 * load-failure alert.
	 */
	public Callback getRequestCallBack() {
		return new Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				RechargeProductsTo productsAlipay = new GsonUtil().parseJson(
						result, RechargeProductsTo.class);

				List<RechargeProductEntity> products = productsAlipay
						.getProducts();
				adapter.setDatas(products);

			}

			@Override
			public void onFailure(int statusCode, String result) {
				showFailed2LoadAlertBlok();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshFootView();
	}

	/**
	 * The static helper is disposed and cleared here, so a later instance of this screen starts
	 * with none.
	 */
	@Override
	protected void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * mHelper gets the first chance at every result; super runs only when the helper exists and
	 * declines the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
