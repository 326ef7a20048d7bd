/*
 * Lets the user finish a password reset by entering a verification code and a new password for the
 * email passed in the launching Intent. onResume reads that email and wires up the confirm button,
 * the password watcher and the visibility toggle. Confirming checks the inputs, shows a progress
 * dialog, disables the button and calls HttpHelper.emailResetPwd. Its callback either returns to
 * LoginActivity or restores the button and shows the server's message.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdForEmaiVerifycodeActivity extends BaseActivity {

	@ViewInject(R.id.reset_verify_code)
	private EditText reset_verify_code;
	@ViewInject(R.id.reset_new_password)
	private EditText reset_new_password;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.bt_pwd_eye)
	private CheckBox bt_pwd_eye;
	private ProgressDialog dialog;
	String email;

	private TextWatcher password_watcher;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_reset_password_for_email_verify_code;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.label_reset_new_password), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		email = this.getIntent().getStringExtra("email");
		btn_confirm.setOnClickListener(getSendListener());
		initWatcher();
		reset_new_password.addTextChangedListener(password_watcher);
		bt_pwd_eye.setOnClickListener(getpwdEyeListener());
	}

	private View.OnClickListener getpwdEyeListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checked, the icon changes and the field goes from input type 0x81 to type
				// 1, but only if it is now 0x81. When unchecked, the field is set back to 0x81
				// whatever its current type.
				if (bt_pwd_eye.isChecked()) {
					bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
					if (reset_new_password.getInputType() == 0x81) {
						reset_new_password.setInputType(1);
					}
				} else {
					bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
					reset_new_password.setInputType(0x81);
				}
			}
		};
	}

	private void initWatcher() {
		password_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The toggle only appears while the password field holds text. Clearing the field
				// makes the toggle INVISIBLE rather than GONE, so it keeps its space in the
				// layout.
				if (s.toString().length() > 0) {
					bt_pwd_eye.setVisibility(View.VISIBLE);
				} else {
					bt_pwd_eye.setVisibility(View.INVISIBLE);
				}
			}
		};
	}

	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String verifyCode = reset_verify_code.getText().toString().trim();
				String newPassword = reset_new_password.getText().toString().trim();
				// Both values are trimmed first, so a code of only spaces counts as empty. A
				// password like "  abc12  " becomes "abc12", which has length 5 and fails the
				// six-character minimum.
				if ("".equals(verifyCode)) {
					DialogHelper.showPrompt(ResetPwdForEmaiVerifycodeActivity.this, R.string.dialog_reset_verify_code_equals, null);
				} else if (newPassword.length() < 6) {
					DialogHelper.showPrompt(ResetPwdForEmaiVerifycodeActivity.this, R.string.dialog_reset_password_length, null);
				} else {
					Log.e("重置信息", email);
					dialog = new ProgressDialog(ResetPwdForEmaiVerifycodeActivity.this, 5);
					dialog.setTitle(R.string.dialog_title);
					dialog.setMessage(getString(R.string.dialog_confirming));
					dialog.show();
					// The button stays unclickable until onFailure restores it, so repeated taps
					// send no second request while this one is pending.
					btn_confirm.setClickable(false);

					HttpHelper.emailResetPwd(email, verifyCode, newPassword, getRequestCallBack());

				}
			}
		};
	}

	public HttpHelper.Callback getRequestCallBack() {

		return new HttpHelper.Callback() {
			@Override
			public void onSuccess(int statusCode, String result) {
				System.out.println("statusCode = " + statusCode);
				System.out.println("result = " + result);
				dialog.dismiss();
				DialogHelper.showPrompt(ResetPwdForEmaiVerifycodeActivity.this, R.string.dialog_reset_password_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						// CLEAR_TOP together with finish() returns to the login screen without
						// leaving this activity behind it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					// The dialog is dismissed and the button re-enabled before parsing, so the
					// user can retry even when the body is not JSON and only a stack trace is
					// printed.
					dialog.dismiss();
					btn_confirm.setClickable(true);
					JSONObject json;
					json = new JSONObject(result);
					String msg = json.optString("msg");
					Toast.makeText(ResetPwdForEmaiVerifycodeActivity.this, getString(R.string.reset_pwd_failure) + msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

	}
}
