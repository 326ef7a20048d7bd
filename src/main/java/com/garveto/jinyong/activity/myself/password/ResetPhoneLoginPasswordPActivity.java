/*
 * Last step of resetting a phone account's login password: the number, verification code, zone and
 * SMS service name arrive as intent extras, and the user types a new password. Confirm checks the
 * password is not empty, blocks the button, shows a progress dialog and sends everything through
 * HttpHelper.resetPhoneLoginPwd. On success a prompt appears whose OK opens PhoneLoginActivity. On
 * failure the dialog closes, the button is unblocked and the server's message is toasted. A
 * checkbox switches the password between masked and plain text.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPhoneLoginPasswordPActivity extends BaseActivity {
    @ViewInject(R.id.et_password)
    private EditText et_password; //密码
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm; //完成按钮
    @ViewInject(R.id.bt_pwd_eye)
    private CheckBox bt_pwd_eye;


    /**
     * service, phoneNumber, code and zone come from the intent extras and go unchanged into the
     * reset request; password is filled in by checkRegister.
     */
    String service;
    private String phoneNumber;
    private String code;
    private String password;
    private TextWatcher password_watcher;
    /**
     * Created on each confirm and dismissed by both request callbacks.
     */
    private ProgressDialog dialog = null;
    private String zone;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_reset_phone_loginpwd;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.btn_set_new_password), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        if (this.getIntent() != null) {
            // The extras are read as CharSequence and cast, so they must have been put as String
            // values; a missing extra leaves its field null.
            phoneNumber = (String) getIntent().getCharSequenceExtra("phoneNumber");
            code = (String) getIntent().getCharSequenceExtra("code");
            zone = (String) getIntent().getCharSequenceExtra("zone");
            service = (String) getIntent().getCharSequenceExtra("service");
            Log.e("ResetPhoneLoginPasswordPActivity","zone"+zone+service);
        }

        initWatcher();
        et_password.addTextChangedListener(password_watcher);
        btn_confirm.setOnClickListener(getRegisterListener());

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

                // The eye toggle is shown only while the field has text; INVISIBLE keeps its space
                // in the layout so nothing shifts.
                if (s.toString().length() > 0) {
                    bt_pwd_eye.setVisibility(View.VISIBLE);
                } else {
                    bt_pwd_eye.setVisibility(View.INVISIBLE);
                }

            }


        };
    }

    @OnClick({R.id.bt_pwd_eye, R.id.btn_confirm})
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.bt_pwd_eye://显示密码
                // Checked means show the password, but plain text replaces the masked type only
                // when the field's type is exactly text plus the password variation. Unchecked
                // always restores the masked type, and the icon is swapped to match.
                if (bt_pwd_eye.isChecked()) {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
                    if (et_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);

                    }
                } else {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
                    et_password
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            default:
                break;
        }
    }

    public View.OnClickListener getRegisterListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // checkRegister stores the trimmed password before the field is cleared, so the
                // request still sends what was typed. The button stays unclickable until a failure
                // re-enables it.
                if (checkRegister()) {
                    btn_confirm.setClickable(false);
                    et_password.setText("");
                    dialog = new ProgressDialog(ResetPhoneLoginPasswordPActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_confirming));
                    dialog.show();
                    HttpHelper.resetPhoneLoginPwd(phoneNumber,zone,code,password,service,getPhoneResetCallBack());
                }
            }
        };
    }

    private HttpHelper.Callback getPhoneResetCallBack() {
        Log.e("TAG","===== 打印");
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(final int statusCode, final String result) {
                System.out.println("statusCode = " + statusCode);
                System.out.println("result = " + result);
                dialog.dismiss();
                DialogHelper.showPrompt(ResetPhoneLoginPasswordPActivity.this,
                        R.string.dialog_reset_password_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        Intent intent = new Intent(getApplicationContext(),
                                PhoneLoginActivity.class);
                        // CLEAR_TOP removes any activities above an existing PhoneLoginActivity in
                        // the task, so the user lands on the login screen rather than back in the
                        // reset flow.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, final String result) {
                try {
                    Log.e("---------",statusCode+result);
                    // Dismissing and re-enabling come before parsing, so they still happen when
                    // the body is not JSON; only the toast text differs in that case.
                    dialog.dismiss();
                    btn_confirm.setClickable(true);
                    JSONObject data = new JSONObject(result);
                    String msg = data.optString("msg");
                    Toast.makeText(ResetPhoneLoginPasswordPActivity.this, "找回失败，" + msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPhoneLoginPasswordPActivity.this, "找回失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    /**
     * Only checks that the trimmed password is non-empty and writes the trimmed value back; unlike
     * RegisterActivity, there is no length or confirmation rule.
     */
    public boolean checkRegister() {

        password = et_password.getText().toString().trim();
        et_password.setText(password);

        int messageId = -1;

        if ("".equals(password)) {
            messageId = R.string.dialog_password_space;
        }


        if (messageId != -1) {
            DialogHelper.showPrompt(this, messageId, null);
        } else {
            return true;
        }

        return false;

    }
}
