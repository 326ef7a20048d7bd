/*
 * A phone-number login screen: initialize attaches a password watcher, the login button, a
 * progress dialog and the zone picker. The login listener validates zone, phone and password, then
 * calls HttpHelper.phoneLogin. On success the callback saves the account, broadcasts LOGIN1 if a
 * book is playing in mode 1, and finishes with RESULT_OK. The screen also finishes with RESULT_OK
 * whenever onResume finds that the application holds a token, and whenever an activity it started
 * returns RESULT_OK.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.FlavorUtil;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity {

	@ViewInject(R.id.et_phone_numble)
	private EditText et_phone_numble;

	@ViewInject(R.id.et_password)
	private EditText et_password;

	@ViewInject(R.id.bt_pwd_eye)
	private CheckBox bt_pwd_eye;

	@ViewInject(R.id.btn_username_login)
	private Button btn_username_login;

	@ViewInject(R.id.login)
	private Button login;

	@ViewInject(R.id.et_zone)
	private Button et_zone;

	/**
	 * Broadcast action sent after a successful login while PlayerService reports that a book is
	 * playing in mode 1.
	 */
	public static final String LOGIN1 ="com.garveto.jinyong.LOGIN1";
	
	@ViewInject(R.id.fl_zone)
	private FrameLayout fl_zone;
	
	@Override
	public int getContentLayoutId() {
		return R.layout.activity_phone_login;
	}

	private ProgressDialog progressDialog;
	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.titlebar_login), R.color.font_0)
				.showBackButton(1).showTextButton(
						R.string.btn_register, getRegisterListener());
		setTitleBarBackground(R.color.bar);
	}

	private OnClickListener getRegisterListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PhoneLoginActivity.this,
						PhoneRegisterActivity.class);
				startActivity(intent);
			}
		};

	}

	private TextWatcher password_watcher;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// initWatcher has to run before addTextChangedListener because it creates
		// password_watcher; it also attaches the login button's listener.
		initWatcher();

		et_password.addTextChangedListener(password_watcher);
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setTitle(R.string.dialog_loging);
		
		et_zone.setOnClickListener(getZoneListner());

		// In the DM flavor the username-login switch is hidden; INVISIBLE keeps its space in the
		// layout.
		if (FlavorUtil.isDM()) {
			btn_username_login.setVisibility(View.INVISIBLE);
		}
	}

	private OnClickListener getZoneListner(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(PhoneLoginActivity.this,ChooseZoneActivity.class);
				startActivityForResult(intent, 0);
			}
		};
	}
	private void initWatcher() {
		password_watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The eye toggle is visible only while the password field holds text.
				if (s.toString().length() > 0) {
					bt_pwd_eye.setVisibility(View.VISIBLE);
				} else {
					bt_pwd_eye.setVisibility(View.INVISIBLE);
				}
			}
		};
		login.setOnClickListener(getLoginListener());

	}

	@OnClick({ R.id.btn_register, R.id.bt_pwd_eye, R.id.btn_forget_password,
			R.id.btn_username_login })
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_register:
			Intent intent_login = new Intent(this, RegisterActivity.class);
			startActivity(intent_login);
			break;
		// 切换密码可见与不可见
		case R.id.bt_pwd_eye:
			// Checked means the password is shown: the icon becomes ic_invisible and the field
			// becomes plain text; unchecked restores the masked password type.
			boolean flag = bt_pwd_eye.isChecked();
			if (bt_pwd_eye.isChecked() == true) {
				bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
			} else {
				bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
			}

			if (flag == false) {
				et_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			} else if (flag == true) {
				if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					// Input type 1 is InputType.TYPE_CLASS_TEXT with no variation, so the
					// characters appear; the switch only happens when the field currently has the
					// masked type.
					et_password.setInputType(1);
				}
			}
			break;
		case R.id.btn_forget_password:
			Intent forget = new Intent(this, ForgetPasswordActivity.class);
			forget.putExtra("way", 0);
			startActivity(forget);
			break;
		case R.id.btn_username_login:

			Intent username_Login = new Intent(this, LoginActivity.class);
			startActivity(username_Login);
			
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null token, for example after logging in or registering on another screen, makes
		// this screen close itself with RESULT_OK when the user returns to it.
		if (application.getToken() != null) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public HttpHelper.Callback getLoginCallBack() {

		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				try {
					Log.e("phoneLogin",""+result);
					JSONObject data = new JSONObject(result);
					// The whole response object is handed to DBHelper.saveAccoun; if parsing
					// throws, the catch only prints the stack trace, so the dialog stays up and
					// the activity stays open.
					DBHelper.saveAccoun(data);
					// 正在播放书籍时发送登录广播
					int book_Id = PlayerService.mBookId; 
					// LOGIN1 is broadcast only when a book id is set and the play mode is 1.
					if(book_Id >0 &&PlayerService.mPlayModle==1 ){
						Intent intent = new Intent();
						intent.setAction(LOGIN1);
						sendBroadcast(intent);
					}
					Intent intent = getIntent();
					// Returns the intent this activity was started with as the result data.
					setResult(Activity.RESULT_OK, intent);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(PhoneLoginActivity.this,
							getString(R.string.toast_login_success),
							Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					// The progress dialog is dismissed here on failure. On success it is dismissed
					// before the activity finishes.
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// The failure body is read as JSON, and its "msg" value (empty if it is
					// absent) is appended to the failure text; a body that is not JSON throws
					// here, so no toast is shown after the dialog is cancelled.
					String msg = new JSONObject(result).optString("msg");
					Toast.makeText(PhoneLoginActivity.this,
							getString(R.string.toast_login_failure) + msg,
							Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public View.OnClickListener getLoginListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				String phone_numble = et_phone_numble.getText().toString();
				String zone = GetZoneHelper.getZone(et_zone.getText().toString());
				String password = et_password.getText().toString();
				// Checks run in the order phone, password, zone, length, and only the first
				// failing one shows a prompt.
				if ("".equals(phone_numble.trim())) {
					DialogHelper.showPrompt(PhoneLoginActivity.this,
							R.string.dialog_phone_space, null);

				} else if ("".equals(password.trim())) {
					DialogHelper.showPrompt(PhoneLoginActivity.this,
							R.string.dialog_password_space, null);

				} else if ("".equals(zone.trim())) {
					DialogHelper.showPrompt(PhoneLoginActivity.this,
							R.string.dialog_zone_space, null);
					//密码长度限制
				}else if (password.length() <= 5) {
					DialogHelper.showPrompt(
							PhoneLoginActivity.this,
							R.string.dialog_change_password_new_password_length,
							null);
				} else {
					// The dialog stays on screen until the login callback dismisses it or cancels
					// it.
					if(progressDialog != null){
						progressDialog.show();
					}
					Log.e("手机号登录信息", "手机号"+phone_numble+"区号"+zone);
					HttpHelper.phoneLogin(phone_numble,zone,password,getLoginCallBack());

				}
			}
		};
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns RESULT_OK, such as a login or register screen, closes this one
		// too and forwards that child's data.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		// Zone picker result: request 0 from getZoneListner with result code 2 carries the chosen
		// zone in the "zone" extra; RESULT_OK is -1, so code 2 does not trigger the finish above.
		if (requestCode == 0 && resultCode == 2) {
			et_zone.setText(data.getStringExtra("zone"));
			Toast.makeText(PhoneLoginActivity.this, ""+data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
		}

	}
}
