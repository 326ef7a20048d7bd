/*
 * Phone sign-up first step: the user picks a zone through ChooseZoneActivity, enters a number and
 * asks for a verification code, then moves on to SetPhoneLoginPasswordPActivity with the number,
 * code, zone and SMS service name. The build flavour and the zone decide whether the code comes
 * from the app's server through HttpHelper or from SMSSDK directly. A Handler-driven countdown on
 * the send button blocks repeat requests for 60 seconds. While a server request is pending, the
 * register button cannot be clicked.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.et_zone)
	private Button et_zone; //区域号码
	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_number;//手机号码  
	
	@ViewInject(R.id.et_checkcode)
	private EditText et_checkcode; //验证码
	@ViewInject(R.id.btn_getcheckcode)
	private Button btn_getcheckcode; //获取验证码
	@ViewInject(R.id.btn_register)
	private Button btn_register; //注册按钮
	

	
	/**
	 * SMS service name forwarded to the next screen; the server path replaces it with the name in
	 * the server's reply, and the SMSSDK path sets it back to "ShareSDK".
	 */
	String service = "ShareSDK" ;
	private String phoneNumber;
	private String zone;
	private String code;
	
	private final int TIME_LIMIT=60; //60秒
	private final int MSG=0;
	
	/**
	 * Seconds left on the resend countdown; it is reset to TIME_LIMIT when the countdown ends or
	 * the server request fails, so the next request starts again from 60.
	 */
	private int time=60;
	private static int FLAG=0;
	
	@ViewInject(R.id.fl_zone)
    private FrameLayout fl_zone;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10 ;

	
	
	/**
	 * Each MSG shows the current count, decrements it and reposts itself one second later. Started
	 * at 60, it shows 60 down to 1, and the message after that, about 60 seconds in, finds time at
	 * 0, resets it and enables the button again.
	 */
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what==MSG) {
				if (time>0) {
					btn_getcheckcode.setTextColor(Color.GRAY);
					btn_getcheckcode.setText(time+PhoneRegisterActivity.this.getString(R.string.tv_resend));
					time--;
					mHandler.sendEmptyMessageDelayed(MSG, 1000);
				}else{
					time=TIME_LIMIT;
					if (FLAG!=1) {
						btn_getcheckcode.setText(PhoneRegisterActivity.this.getString(R.string.tv_send_code));
						btn_getcheckcode.setEnabled(true);
						mHandler.removeMessages(MSG);
					}else {
						  String textString=PhoneRegisterActivity.this.getString(R.string.tv_resend_2);
	                        btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
	                        btn_getcheckcode.setText(textString);
	                        btn_getcheckcode.setEnabled(true);
	                        mHandler.removeMessages(MSG);
					}
					
				}
			}
		}
	};
	
	@Override
	protected void initialize(final Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		btn_getcheckcode.setOnClickListener(this);
	    btn_register.setOnClickListener(this);
        et_zone.setOnClickListener(this);
	 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.btn_register:
			//进入下一个注册页面
			if (checkRegister()) {
				Intent intent = new Intent(PhoneRegisterActivity.this, SetPhoneLoginPasswordPActivity.class);
			    intent.putExtra("phoneNumber", phoneNumber);//手机号码
			    intent.putExtra("code", code);//验证码
			    intent.putExtra("service", service);
			    intent.putExtra("zone", GetZoneHelper.getZone(et_zone.getText().toString()));
			    startActivity(intent);
			    // Finishing takes this step off the back stack, so going back from the password
			    // screen does not return here.
			    finish();	
			}
            break;
		case R.id.btn_getcheckcode:
			//发送验证码
			sendCode();
			break;
		case R.id.et_zone:
			    Intent intent =new Intent();
                intent.setClass(PhoneRegisterActivity.this, ChooseZoneActivity.class);
                startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		

		// Only result code 2 carries the "zone" extra; any other result leaves the current zone
		// unchanged.
		if(requestCode == 0 && resultCode == 2)					
		{			
			et_zone.setText(data.getStringExtra("zone"));
			Toast.makeText(PhoneRegisterActivity.this, ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();				
			
		}
	 
	}



	/**
	 * Reads the number and zone, and only shows a hint if either is empty. Otherwise it starts the
	 * countdown and disables the send button before the request, so a second tap cannot send
	 * again.
	 */
	public void sendCode() {
		 
		phoneNumber = et_phone_number.getText().toString().trim();
		zone = et_zone.getText().toString().trim();
		if ("".equals(phoneNumber)||"".equals(zone)) {
			Toast.makeText(PhoneRegisterActivity.this, "请输入区号和手机号", Toast.LENGTH_SHORT).show();
		}else {
			mHandler.sendEmptyMessage(MSG);
			btn_getcheckcode.setEnabled(false);
			Log.e("==========","zone"+GetZoneHelper.getZone(et_zone.getText().toString())+"phoneNumber"+phoneNumber);
			// In the DM flavour every zone goes to the server; otherwise only zone 86 does, and
			// other zones use SMSSDK. Register stays unclickable until the server replies, because
			// that reply supplies the service name the next screen needs.
			if (FlavorUtil.isDM()) {
				//短信方式 
				btn_register.setClickable(false);
				HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_SIGN_UP, getRequestCodeCallBack());
			} else {
				if ("86".equals(GetZoneHelper.getZone(et_zone.getText().toString()))) {
					//国内短信
					btn_register.setClickable(false);
					HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_SIGN_UP, getRequestCodeCallBack());
				} else {
					//国际短信
					service = "ShareSDK";
					// No server reply sets the service on this path, so register is allowed at
					// once.
					btn_register.setClickable(true);
					SMSSDK.getVerificationCode(GetZoneHelper.getZone(et_zone.getText().toString()), phoneNumber,null);
				}
			}
		}
		
	}

	/**
	 * On success the reply's service name is stored and register is enabled again. On failure
	 * the countdown stops, both buttons are enabled again and an error is shown.
	 */
	private HttpHelper.Callback getRequestCodeCallBack() {
		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(final int statusCode, final String result) {
				SMSSeviceEntity smsSevice = new GsonUtil().parseJson(result, SMSSeviceEntity.class);
				service = smsSevice.getService();
				btn_register.setClickable(true);
			}
			@Override
			public void onFailure(int statusCode, final String result) {
				// Dropping the pending tick and resetting time lets the user request again right
				// away instead of waiting out the countdown.
				mHandler.removeMessages(MSG);
				time=TIME_LIMIT;
				btn_getcheckcode.setText(PhoneRegisterActivity.this.getString(R.string.tv_send_code));
				btn_getcheckcode.setEnabled(true);
				btn_register.setClickable(true);
				Toast.makeText(PhoneRegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	
	
	
	/**
	 * Trims the three inputs and writes them back into the fields, then reports only the first
	 * empty one, checked in the order number, code, zone. It returns true only when all three are
	 * non-empty; the code itself is not checked here.
	 */
	public boolean checkRegister() {

		phoneNumber = et_phone_number.getText().toString().trim();
		code= et_checkcode.getText().toString().trim();
		zone=et_zone.getText().toString().trim();

		et_phone_number.setText(phoneNumber);
		et_checkcode.setText(code);
		et_zone.setText(zone);

		int messageId = -1;

		if ("".equals(phoneNumber)) {
			messageId = R.string.dialog_phone_space;
		} else if ("".equals(code)) {
			messageId = R.string.dialog_checkcode_space;
		}  
		else if ("".equals(zone)) {
			messageId = R.string.dialog_zone_space;
		} 
		
		if (messageId != -1) {
			DialogHelper.showPrompt(this, messageId, null);
		} else {
			return true;
		}

		return false;

	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_phone_register;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.btn_register), R.color.font_0)
		.showBackButton(1)
		.showTextButton(R.string.btn_login, getGoLoginListener());
		setTitleBarBackground(R.color.bar);
	}
	
	
	private View.OnClickListener getGoLoginListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PhoneRegisterActivity.this,
						PhoneLoginActivity.class);
                startActivity(intent);
			}
		};

	}
	
	

	@Override
	protected void onDestroy() {
		// Dropping pending ticks keeps the countdown from touching views after the activity is
		// gone.
		mHandler.removeMessages(MSG);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login screen opened from the title bar does not finish this one, so a token present
		// on return closes this screen with RESULT_OK.
		if (MyApplication.getToken() != null) {
			setResult(RESULT_OK);
			finish();
		}
	}


}
