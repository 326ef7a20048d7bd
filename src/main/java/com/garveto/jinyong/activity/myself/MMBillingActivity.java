/*
 * Lists recharge products fetched from the server and starts an in-app purchase when one is
 * tapped. initialize adds an empty header view, shows a progress dialog, schedules purchase SDK
 * setup 500 ms later and requests the product list. The request callback hides the dialog and
 * fills the adapter from the JSON array, or shows a load-failure alert. A tap, once the login
 * check passes, orders the tapped product's pay code through the shared purchase instance and the
 * listener set up in initMM.
 */
package com.garveto.jinyong.activity.myself;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.pay.IAPHandler;
import com.garveto.jinyong.activity.myself.pay.IAPListener;
import com.garveto.jinyong.adapter.RechargeCenterAdaper;
import com.garveto.jinyong.entity.RechargeProductEntity;
import com.garveto.jinyong.helper.HttpHelper;

import java.lang.reflect.Type;
import java.util.List;

import mm.purchasesdk.Purchase;

public class MMBillingActivity extends BaseActivity {

	/**
	 * App id and key handed to the purchase SDK in initMM.
	 */
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";

	@ViewInject(R.id.recharge_center_listview)
	private ListView recharge_center_listview;

	private RechargeCenterAdaper adapter;

	/**
	 * Purchase result listener, built with an IAPHandler in initMM and passed to both init and
	 * order; null until the delayed setup runs.
	 */
	private IAPListener mListener;

	private ProgressDialog mProgressDialog;

	/**
	 * Static, so it outlives this activity; assigned from Purchase.getInstance() only when the
	 * delayed setup runs.
	 */
	public static Purchase purchase;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_recharge_center;
	}

	@Override
	public void setTitleBar() {
		setTitleText(this.getString(R.string.title_mm_billing), R.color.font_0)
				.showBackButton(1);
		setTitleBarBackground(R.color.bar);

	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		initMM();
		adapter = new RechargeCenterAdaper(this);
		// The empty header shifts item positions by one; onItemClick reads items through the
		// list's own adapter, which takes the header into account.
		recharge_center_listview.addHeaderView(new View(this));
		recharge_center_listview.setAdapter(adapter);
		showProgressDialog();
		HttpHelper.mmiap(getRequestCallBack());

	}

	private void initMM() {
		// Defers SDK setup by 500 ms on the looper of the thread running initialize.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				IAPHandler iapHandler = new IAPHandler(MMBillingActivity.this);
				mListener = new IAPListener(MMBillingActivity.this, iapHandler);
				purchase = Purchase.getInstance();
				// setAppInfo and init sit in separate try blocks, so a failure in the first still
				// lets init run.
				try {
					purchase.setAppInfo(APPID, APPKEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					purchase.init(MMBillingActivity.this, mListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	private HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				dismissProgressDialog();
				// TypeToken keeps the generic element type, so Gson builds RechargeProductEntity
				// objects rather than maps.
				Type type = new TypeToken<List<RechargeProductEntity>>() {
				}.getType();
				List<RechargeProductEntity> products = new Gson().fromJson(
						result, type);
				adapter.setDatas(products);
			}

			@Override
			public void onFailure(int statusCode, String result) {
				dismissProgressDialog();
				showFailed2LoadAlertBlok();
			}
		};
	}

	public void showProgressDialog() {
		// The dialog is created once and reused, and the isShowing check stops repeated calls from
		// showing it again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@OnItemClick(R.id.recharge_center_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Nothing is ordered unless checkLogin passes.
		if (MyApplication.checkLogin(this)) {
			RechargeProductEntity mMiap = (RechargeProductEntity) parent
					.getAdapter().getItem(position);
			System.out.println("mMiap = " + mMiap);
			// Any exception from reading the pay code or placing the order is caught and only
			// printed.
			try {
				Log.e("==========", mMiap.getPay_code() + "");
				purchase.order(MMBillingActivity.this, mMiap.getPay_code(),
						mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A callback that hides the dialog and, on failure, shows a long toast.
	 */
	public HttpHelper.Callback getMMiapCallback() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				dismissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String result) {
				dismissProgressDialog();
				Toast.makeText(MMBillingActivity.this, "充值失败",
						Toast.LENGTH_LONG).show();
			}
		};
	}

}
