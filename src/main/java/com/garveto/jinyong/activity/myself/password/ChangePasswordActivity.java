/*
 * Lets a signed-in user change their password. The confirm button validates the old password, the
 * new password and its repeat. A change request is sent only when every check passes. On success a
 * toast is shown and the screen closes. On failure a toast shows the failure text plus the
 * server's "msg" when the reply is JSON.
 */
package com.garveto.jinyong.activity.myself.password;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 * 
 */
public class ChangePasswordActivity extends BaseActivity {
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.change_password_old_password)
	private EditText change_password_old_password;
	@ViewInject(R.id.change_password_new_password)
	private EditText change_password_new_password;
	@ViewInject(R.id.change_password_new_passwords)
	private EditText change_password_new_passwords;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_change_password2;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_change_password), R.color.font_0).showBackButton(1);
		setTitleBarBackground(R.color.bar);
	}

	/**
	 * Checks run in a fixed order and only the first failing one shows its prompt. For example,
	 * old "abc" with new "12345" stops at the length rule, since 5 < 6. Values are not trimmed, so
	 * a field of spaces passes the empty checks.
	 */
	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取EditText  中的内容
				String oldPassword = change_password_old_password.getText()
						.toString();
				String newPassword = change_password_new_password.getText()
						.toString();
				String newPasswords = change_password_new_passwords.getText()
						.toString();
				// 判断原密码不能为空
				if ("".equals(oldPassword)) {
					DialogHelper.showPrompt(ChangePasswordActivity.this,
							R.string.dialog_change_password_old_password_space,
							null);
				} else if ("".equals(newPassword)) {
					// 判断新密码不能为空
					DialogHelper.showPrompt(ChangePasswordActivity.this,
							R.string.dialog_change_password_new_password_space,
							null);
				} else if (newPassword.length() < 6) {
					// 判断新密码长度不能小于6位
					DialogHelper.showPrompt(ChangePasswordActivity.this,
							R.string.dialog_change_password_new_password_length,
							null);
				} else if ("".equals(newPasswords)) {
					// 判断验证密码不能为空
					DialogHelper.showPrompt(ChangePasswordActivity.this,
							R.string.dialog_change_password_new_passwords_space,
							null);
				} else if (!newPassword.equals(newPasswords)) {
					// 判断新密码与验证密码是否一致
					DialogHelper.showPrompt(ChangePasswordActivity.this,
							R.string.dialog_change_password_new_passwords_equals,
							null);

				} else {
					// 通过请求来修改用户的密码
					HttpHelper.changepassword2(oldPassword, newPassword,
							getRequestCallBack());
				}
			}
		};
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		// The confirm button does nothing until this listener is set here.
		btn_confirm.setOnClickListener(getSaveListener());
	}

	// 通过请求来修改用户的密码的回调
	public HttpHelper.Callback getRequestCallBack() {
		// The reply body is not read on success; any successful status counts as a completed
		// change.
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				// 使用Toast提示修改成功
				ToastUtil.ToastShow(ChangePasswordActivity.this,
						getString(R.string.toast_replace_pwd_success));
				// Closing the screen after the toast returns the user to the previous screen.
				finish();
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					// The error body is read as JSON and its "msg" is appended to the failure
					// text. optString gives "" when the key is absent. A non-JSON body throws, is
					// logged, and shows the failure text alone.
					JSONObject object = new JSONObject(result);
					String errMsg = object.optString("msg");
					Toast.makeText(
							ChangePasswordActivity.this,
							getString(R.string.toast_replace_failure)
									+ errMsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ChangePasswordActivity.this,
							getString(R.string.toast_replace_failure),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

}
