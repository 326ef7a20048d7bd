/*
 * Shows the user's trading records as either purchases or recharges, picked by a radio group. Each
 * change of the checked button, when MyApplication.checkLogin allows it, starts a request for that
 * kind of record and attaches the matching adapter to the list. Each callback parses the JSON
 * reply into a transfer object and passes its record list to that adapter. The two adapters and
 * their lists are built once in initialize and reused on every switch.
 */
package com.garveto.jinyong.activity.myself.data;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.RechargeAdapter;
import com.garveto.jinyong.adapter.TradingRecordAdapter;
import com.garveto.jinyong.entity.RechargeEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.RechargesTo;
import com.garveto.jinyong.to.TransactionListLogTo;
import com.garveto.jinyong.to.TransactionLogTo;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 * 
 */
public class TradingRecordActivity extends BaseActivity {
	@ViewInject(R.id.record_menu)
	private RadioGroup record_menu;
	@ViewInject(R.id.record_listview)
	private PullToRefreshListView record_listview;

	/**
	 * Built once and reused, so switching tabs back and forth swaps adapters rather than creating
	 * new ones.
	 */
	private TradingRecordAdapter purchasesAdapter;
	private RechargeAdapter rechargeAdapter;
	/**
	 * Kept as one instance across purchase reloads; the purchase callback clears and refills it.
	 */
	private List<TransactionLogTo> list;
	private List<RechargeEntity> rechargeList;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_trading_record;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_trading_record), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	public void initialize(Bundle savedInstanceState) {
		this.purchasesAdapter = new TradingRecordAdapter(this);
		this.rechargeAdapter = new RechargeAdapter(this);
		// Makes the purchase tab the default selection; RadioGroup.check notifies a checked-change
		// listener when one is attached.
		this.record_menu.check(R.id.btn_purchase_records);
		list = new ArrayList<>();
		rechargeList = new ArrayList<>();

		// Pull-to-refresh is off, so within this file records only load when the checked tab
		// changes.
		record_listview.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@OnRadioGroupCheckedChange(R.id.record_menu)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// When checkLogin returns false, no request is sent and the list keeps whatever adapter it
		// already had.
		if (MyApplication.checkLogin(this)) {
			switch (checkedId) {
			case R.id.btn_purchase_records:
				HttpHelper.getAccountPurchases(this.getPurcaseCallBack());
				// The adapter is attached at once; its rows appear only when the callback later
				// calls setData.
				record_listview.setAdapter(purchasesAdapter);
				break;

			case R.id.btn_recharge_records:
				HttpHelper.getAccountRecharges(this.getRechargesCallBack());
				record_listview.setAdapter(rechargeAdapter);
				break;
			}
		}
	}

	private HttpHelper.Callback getRechargesCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				// The parsed recharge list then replaces this field, so the adapter receives the
				// list object from the parsed reply.
				rechargeList.clear();
				RechargesTo rechargesTo = new GsonUtil().parseJson(result, RechargesTo.class);
				rechargeList = rechargesTo.getRecharges();
				rechargeAdapter.setData(rechargeList);
			}

			// Failures are ignored, so the recharge adapter keeps its previous rows.
			@Override
			public void onFailure(int statusCode, String result) {
			}
		};
	}

	private HttpHelper.Callback getPurcaseCallBack() {

		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				// Emptying and refilling the same list makes a reload replace the old purchases
				// instead of appending to them.
				list.clear();
				TransactionListLogTo transactionLogTos = new GsonUtil().parseJson(result, TransactionListLogTo.class);
				list.addAll(transactionLogTos.getPurchases());
				purchasesAdapter.setData(list);
			}

			@Override
			public void onFailure(int statusCode, String result) {

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
