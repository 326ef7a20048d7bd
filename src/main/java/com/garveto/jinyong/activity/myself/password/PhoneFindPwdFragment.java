/*
 * A password-recovery screen that collects a zone, phone number and SMS code, requests the code,
 * and then opens ResetPhoneLoginPasswordPActivity with phone, code, provider name and zone as
 * extras. The zone button opens ChooseZoneActivity with request code 0, and a result of 2 writes
 * the chosen zone back onto the button. sendCode picks the sender: the DM flavor and zone "86" go
 * through HttpHelper, and other zones use SMSSDK. A Handler runs a 60-second resend countdown on
 * the code button, which a failed HTTP request or onDestroy stops early.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

public class PhoneFindPwdFragment extends BaseFragment implements OnClickListener {

	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_number;

	@ViewInject(R.id.et_checkcode)
	private EditText et_checkcode;

	@ViewInject(R.id.btn_next)
	private Button btn_next;

	@ViewInject(R.id.btn_getcheckcode)
	private Button btn_getcheckcode;

	@ViewInject(R.id.et_zone)
	private Button et_zone;

	public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
	/**
	 * Provider name forwarded to the reset screen; the HTTP success callback replaces it with the
	 * server's value, and the SMSSDK branch sets it back to "ShareSDK".
	 */
	String service="ShareSDK";
	private String code;
	private String phoneNumber;
	private String zone;
	

	@Override
	public int getResource() {
		return R.layout.fragment_phone_find_pwd;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:

			// checkRegister reloads phoneNumber, code and zone from the inputs, so the extras
			// below carry the values it validated.
			if (checkRegister()) {
				Intent intent = new Intent(getActivity(),
						ResetPhoneLoginPasswordPActivity.class);
				intent.putExtra("phoneNumber", phoneNumber);
				Log.e("zone====", "" + zone);
				intent.putExtra("code", code);
				intent.putExtra("service",service);
				// The zone is looked up again from the same untrimmed button text that
				// checkRegister just used.
				intent.putExtra("zone",GetZoneHelper.getZone(et_zone.getText().toString()));
				startActivity(intent);
				// 清空输入框
				et_checkcode.setText("");
			}
			break;
		case R.id.btn_getcheckcode:
			sendCode();
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches getZoneListner, and result code 2 is the value this screen treats
		// as a picked zone, read from the "zone" extra.
		if (requestCode == 0 && resultCode == 2) { 
			et_zone.setText(data.getStringExtra("zone"));
			
			Toast.makeText(getActivity(), ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
		}
	}
	
	private OnClickListener getZoneListner(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(),ChooseZoneActivity.class);
				startActivityForResult(intent, 0);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached again on every resume; setOnClickListener replaces the earlier
		// listener, so handlers do not pile up.
		initialize();
	}

	@Override
	public void onDestroy() {
		// Drops any pending countdown tick so the Handler no longer updates the button after the
		// fragment is destroyed.
		mHandler.removeMessages(MSG);
		super.onDestroy();
	}

	protected void initialize() {
		btn_getcheckcode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		et_zone.setOnClickListener(getZoneListner());

	}

	/**
	 * Countdown length in ticks of one second each.
	 */
	private final int TIME_LIMIT = 60;
	private final int MSG = 0;
	private int time = TIME_LIMIT;
	/**
	 * Static, so its value is shared by every instance of this fragment; each countdown tick sets
	 * it to 1, and the expiry branch reads it to choose the button's final text.
	 */
	private static int FLAG;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each MSG with time > 0 shows the remaining seconds, decrements time and schedules
			// the next tick 1000 ms later, so from 60 the button counts 60, 59 … 1; the tick that
			// finds 0 resets time to 60 and re-enables the button without scheduling another tick.
			if (msg.what == MSG) {
				if (time > 0) {
						FLAG=1;
						btn_getcheckcode.setTextColor(Color.GRAY);
						btn_getcheckcode.setText(time+application.getString(R.string.tv_resend));
						time--;
						mHandler.sendEmptyMessageDelayed(MSG, 1000);
				} else {
					time = TIME_LIMIT;
					if(FLAG!=1){
						btn_getcheckcode.setText(R.string.tv_send_code);
						btn_getcheckcode.setEnabled(true);
						mHandler.removeMessages(0);
					}else{
						btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
						btn_getcheckcode.setText(R.string.tv_resend_2);
						btn_getcheckcode.setEnabled(true);
						mHandler.removeMessages(0);
					}
				}
			}

		};
	};
    
	// 获得短信验证码
	public void sendCode() {
		phoneNumber = et_phone_number.getText().toString().trim();
		zone = GetZoneHelper.getZone(et_zone.getText().toString().trim());
		if (!"".equals(phoneNumber) && !"".equals(zone) ) {
			// Starts the countdown at once and disables the button, so no second request can be
			// made until the countdown ends or the HTTP request fails.
			mHandler.sendEmptyMessage(0);
			btn_getcheckcode.setEnabled(false);
			Log.e("---------------", zone + phoneNumber);
			// The DM flavor and zone "86" use HttpHelper and keep Next unclickable until the
			// callback answers; other zones use SMSSDK and leave Next clickable immediately.
			if (FlavorUtil.isDM()) {
				btn_next.setClickable(false);
				HttpHelper.requestCode(phoneNumber,GetZoneHelper.getZone(et_zone.getText().toString()),Constant.SMS_TYPE_RESET_PASSWORD,getRequestCodeCallBack());
			}  else if (("86").equals(zone)) {
				btn_next.setClickable(false);
				HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()),Constant.SMS_TYPE_RESET_PASSWORD, getRequestCodeCallBack());
			} else {
				service="ShareSDK";
				btn_next.setClickable(true);
				SMSSDK.getVerificationCode(zone, phoneNumber, null);		
				}
		} else {
			Toast.makeText(getActivity(), R.string.toast_input_zone_or_phone ,
					Toast.LENGTH_SHORT).show();
		}

	}

	// 请求验证码成功，回调
	private HttpHelper.Callback getRequestCodeCallBack() {

		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				// The response's service value tells the reset screen which provider issued the
				// code.
				SMSSeviceEntity smsSevice = new GsonUtil().parseJson(result,
						SMSSeviceEntity.class);
				service= smsSevice.getService();
				btn_next.setClickable(true);

			}

			@Override
			public void onFailure(int statusCode, String result) {
				// Stops the countdown partway and resets time, so the next send starts again from
				// 60.
				mHandler.removeMessages(MSG);
				time = TIME_LIMIT;
				btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
				btn_getcheckcode.setText(R.string.tv_resend_2);
				btn_getcheckcode.setEnabled(true);
				btn_next.setClickable(true);
				Toast.makeText(getActivity(), "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		};
	}

	// 检查手机号和验证码
	public boolean checkRegister() {
		// Unlike in sendCode, the zone text is not trimmed here.
		zone = GetZoneHelper.getZone(et_zone.getText().toString());
		phoneNumber = et_phone_number.getText().toString().trim();
		code = et_checkcode.getText().toString().trim();
		// Writes the trimmed values back so the fields show exactly what will be sent.
		et_phone_number.setText(phoneNumber);
		et_checkcode.setText(code);
		// -1 means no problem was found; checks run in the order phone, code, zone, and only the
		// first empty one is reported.
		int message = -1;
		if ("".equals(phoneNumber)) {
			message = R.string.dialog_phone_space;
		} else if ("".equals(code)){
			message = R.string.dialog_checkcode_space;
		} else if ("".equals(zone)) {
			message = R.string.dialog_zone_space;
		} 
		if (message != -1) {
			DialogHelper.showPrompt(getActivity(), message, null);
			return false;
		}
		return true;
	}

}
