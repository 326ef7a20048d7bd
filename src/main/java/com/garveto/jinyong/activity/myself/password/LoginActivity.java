/*
 * Signs the user in with a username and password. The title bar's login button and the keyboard's
 * done action both run the same validation and request. On success the reply is stored through
 * DBHelper.saveAccoun. A "com.garveto.jinyong.LOGIN1" broadcast is sent when PlayerService has a
 * book loaded in mode 1. The screen then returns RESULT_OK and closes. The screen also closes
 * itself on resume when a token already exists. It passes on RESULT_OK from activities it started.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 * 
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.edit_username)
	private TextView edit_username = null;
	@ViewInject(R.id.edit_password)
	private TextView edit_password = null;
	private ProgressDialog progressDialog;

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_logn), R.color.font_0).showBackButton(1).showTextButton(R.string.titlebar_login, getLoginListener());
		setTitleBarBackground(R.color.bar);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_email_login;
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// Created once here and reused by every login attempt; the callbacks dismiss or cancel it.
		progressDialog = new ProgressDialog(LoginActivity.this, 5);
		progressDialog.setTitle(R.string.dialog_loging);
		// 处理软键盘的完成
		this.edit_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Builds a fresh listener and runs it directly; returning false leaves the
					// keyboard's default handling in place.
					getLoginListener().onClick(v);
				}
				return false;
			}
		});
	}

	/**
	 * 登录监听
	 */
	public View.OnClickListener getLoginListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//1.判断用户名和密码不能为空
				String username = edit_username.getText().toString();
				String password = edit_password.getText().toString();
				// Checks use the trimmed text and reject a password of 5 or fewer characters. For
				// example, " abcde " trims to length 5 and shows the length prompt. The untrimmed
				// values are still sent.
				if ("".equals(username.trim())) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_username_space, null);
				} else if ("".equals(password.trim())) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_password_space, null);

				} else if (password.trim().length() <= 5) {
					DialogHelper.showPrompt(LoginActivity.this, R.string.dialog_change_password_new_password_length, null);
				}else {
					if (progressDialog != null)
						progressDialog.show();
					//2.执行登陆
					HttpHelper.login(username,password,LoginActivity.this.getLoginCallBack());
				}
			}
		};
	}

	/**
	 * The reset entry always passes way 1, so ForgetPasswordActivity opens on the phone page.
	 */
	@OnClick({ R.id.btn_register, R.id.btn_reset_password })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.btn_reset_password:
				Intent intent = new Intent(this, ForgetPasswordActivity.class);
				intent.putExtra("way", 1);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 登录回调
	 */
	public HttpHelper.Callback getLoginCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				try {
					JSONObject tokenTo = new JSONObject(result);
					DBHelper.saveAccoun(tokenTo);
					int bookId=PlayerService.mBookId;
					// The broadcast is sent only when PlayerService.mBookId is above 0 and
					// mPlayModle equals 1.
					if(bookId>0&&PlayerService.mPlayModle == 1){
						Intent bintent=new Intent();
		        		bintent.setAction("com.garveto.jinyong.LOGIN1");
		        		LoginActivity.this.sendBroadcast(bintent);
					}
					Intent intent = getIntent();
					// Hands the starting intent back with RESULT_OK so the caller can react to the
					// login.
					setResult(RESULT_OK, intent);
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(LoginActivity.this,R.string.toast_login_success,Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					if (progressDialog != null)
						progressDialog.cancel();
					// The raw failure body is logged before parsing, so even non-JSON replies can
					// be seen in the log.
					Log.e("LoginActivity", "" + result);
					JSONObject object = new JSONObject(result);
					String errMsg = object.optString("msg");
					Toast.makeText(LoginActivity.this,getString(R.string.toast_login_failure)+ errMsg,Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this,R.string.toast_login_failure,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// 清除数据
	public View.OnClickListener getClearListener() {
		// Empties both input fields.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_username.setText("");
				edit_password.setText("");
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		//如果登陆了 那么finish()掉当前页
		if(MyApplication.getToken() != null){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded, with its data, and then this screen closes; other results
		// keep the login screen open.
		if(resultCode ==RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
