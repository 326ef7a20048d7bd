/*
 * Redeems a recharge code. Input of 16 or more characters is sent to the server, and shorter input
 * only gets a prompt. On success, the returned account JSON is saved through DBHelper, the new
 * balance is toasted and the screen closes. On failure, the server's "msg" field is toasted.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.HttpHelper.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCodeActivity extends BaseActivity {

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_recharge_code;
	}
	
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_recharge_code), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);

	}
	
	
	@ViewInject(value = R.id.recharge_code)
	private EditText recharge_code;

	@ViewInject(value = R.id.btn_go_exchange)
	private Button btn_go_exchange;
	
	public View.OnClickListener getSaveListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String rechargeCode = recharge_code.getText().toString();
				// Length counts every character, spaces included: 15 characters gets the prompt,
				// 16 are sent.
				if (rechargeCode.length()<16) {
					DialogHelper.showPrompt(RechargeCodeActivity.this, R.string.dialog_recharge_code,null);
				} else {
					String code = recharge_code.getText().toString();
					HttpHelper.redeem2(code, getRequestCallBack());
				}
			}
		};
		return listener;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		
		btn_go_exchange.setOnClickListener(getSaveListener());

	}
	
	
	public Callback getRequestCallBack() {
		return new Callback() {
			
			@Override
			public void onSuccess(int statusCode, String result) {
				JSONObject data;
				try {
					data = new JSONObject(result);
					DBHelper.saveAccoun(data);
					int balance = Integer.valueOf(data.optString("balance"));
					String msg = getString(R.string.dialog_recharge_code_success, balance);
					Toast.makeText(RechargeCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
					RechargeCodeActivity.this.finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String result) {
				// The failure body is read as JSON; a body that is not JSON is only printed, with
				// no toast.
				try {
					JSONObject data = new JSONObject(result);
					String msg = data.optString("msg");
					Toast.makeText(RechargeCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	
}
