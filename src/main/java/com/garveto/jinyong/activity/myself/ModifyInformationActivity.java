/*
 * Edits the logged-in account's nickname and email. initialize fills both fields from
 * MyApplication.getAccount() when an account exists, and the title bar's save button checks the
 * email and sends both values through HttpHelper.account_update. On success the screen returns
 * RESULT_OK with an action flag and a message id and closes. On failure it shows the server's
 * message.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyInformationActivity extends BaseActivity {

	@ViewInject(R.id.modify_nickname)
	private EditText modify_nickname;

	@ViewInject(R.id.modify_email)
	private EditText modify_email;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_modify_information;
	}

	@Override
	public void setTitleBar() {
		setTitleText(R.string.title_modify_information)
				.showTextButton(R.string.titlebar_save, getSaveListener())
				.showBackButton(1);
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		Account account = MyApplication.getAccount();
		if (account != null) {
			modify_nickname.setText(account.nickname);
			modify_email.setText(account.email);
		}
	}

	private View.OnClickListener getSaveListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = modify_nickname.getText().toString(); // 用户昵称
				String email = modify_email.getText().toString();// 邮箱地址
				if (!"".equals(email) && !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) { // 判断邮箱地址是否合法
					DialogHelper.showPrompt(ModifyInformationActivity.this,
							R.string.dialog_modify_email_format,
							null);
				} else {
					HttpHelper.account_update(nickname, email,
							getRequestCallBack());
				}
			}
		};
	}

	public HttpHelper.Callback getRequestCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				Intent i = new Intent();
				// Extras for the caller: action 1, and under the massage key the success string's
				// resource id.
				i.putExtra("action", 1);
				i.putExtra("massage", R.string.label_change_success);
				setResult(RESULT_OK, i);
				finish();
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					// The failure body is read as JSON with a data object holding msg; a missing
					// msg gives an empty alert, and a body that does not parse only prints the
					// exception, with no alert.
					JSONObject json = new JSONObject(result);
					json = json.getJSONObject("data");
					String msg = json.optString("msg");
					showAlertBlok(msg, 2, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
