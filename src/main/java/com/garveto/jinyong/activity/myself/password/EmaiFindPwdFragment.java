/*
 * Lets a user ask for an email verification code to reset a forgotten password. A click validates
 * the address and shows a progress dialog. It then sends the request with a callback. On success a
 * confirmation dialog opens ResetPwdForEmaiVerifycodeActivity with the address as the "email"
 * extra. On failure the progress dialog closes and a toast shows the server's "msg" when the reply
 * is JSON.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseFragment;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 邮箱验证码获取界面
 * 
 */
public class EmaiFindPwdFragment extends BaseFragment {
	@ViewInject(R.id.et_email)
	private EditText et_email;
	@ViewInject(R.id.btn_send)
	private Button button;
	private AQuery aQuery = null;
	/**
	 * Shared between the click handler, which creates a new dialog for each send, and the
	 * callbacks, which dismiss it.
	 */
	ProgressDialog dialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The send button only becomes active once this fragment's activity has been created.
		button.setOnClickListener(getSendListener());
	}

	@Override
	public int getResource() {
		return R.layout.fragment_email_find_pwd;
	}

	private View.OnClickListener getSendListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送验证码
				String email = et_email.getText().toString();
				if ("".equals(email)) {
					DialogHelper.showPrompt(getActivity(),
							R.string.dialog_email_space, null);
				} else if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
					DialogHelper.showPrompt(getActivity(),
							R.string.dialog_email_err, null);
				} else {
					dialog = new ProgressDialog(getActivity(), 5);
					dialog.setTitle(R.string.dialog_title);
					dialog.setMessage(getString(R.string.dialog_sending));
					dialog.show();
					HttpHelper.request2(email,getCallBack());
				}

			}
		};
	}

	public HttpHelper.Callback getCallBack() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int statusCode, String result) {
				dialog.dismiss();
				AlertDialogUtil.showDialog(
						getActivity(),
						getString(R.string.dialog_title),
						application
								.getString(R.string.dialog_confirm_email),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {

								Intent intent = new Intent(
										getActivity(),
										ResetPwdForEmaiVerifycodeActivity.class);
								// The address is read from the field again when the dialog button
								// is pressed, not taken from the value that was sent.
								intent.putExtra("email", et_email.getText()
										.toString());
								startActivity(intent);

							}
						}, null);
			}

			@Override
			public void onFailure(int statusCode, String result) {
				try {
					// Dismissing before parsing closes the progress dialog even when the body is
					// not JSON and the catch branch runs.
					dialog.dismiss();
					JSONObject object = new JSONObject(result);
					String errMsg = object.optString("msg");
					Log.e("EmaiFindPwdFragment","email发送失败"+errMsg);
					Toast.makeText(getActivity(),
							application.getString(R.string.Toast_send_email_code_failure)
									+ errMsg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),
							application.getString(R.string.Toast_send_email_code_failure),
							Toast.LENGTH_SHORT).show();
				}

			}
		};
	}
}
