/*
 * Collects a password after an earlier phone-verification step and submits a phone registration
 * with it. initialize reads the phone number, zone, code and service from the launching intent's
 * extras, adds the watcher that shows the eye toggle only while the field has text, and wires the
 * confirm button. On confirm, checkRegister trims and stores the password, and only if it passes
 * is a progress dialog shown, the request sent and the button made unclickable. A successful
 * response is parsed as JSON, saved through DBHelper, and the screen finishes; a failure
 * re-enables the button and shows a failure toast.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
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
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*设置登录密码*/
public class SetPhoneLoginPasswordPActivity  extends BaseActivity {
    @ViewInject(R.id.et_password)
    private EditText et_password;
    /**
     * Trimmed field text set by checkRegister and sent in the request; it holds a checked value
     * only after checkRegister returned true.
     */
    private String password;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    private ProgressDialog dialog;
    @ViewInject(R.id.bt_pwd_eye)
    private CheckBox bt_pwd_eye;
    private TextWatcher password_watcher;
    /**
     * Filled from the launching intent's extras and passed unchanged to HttpHelper.phoneRegister;
     * each stays null when its extra is absent.
     */
    private String phoneNumber,service,code,zone;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_phone_setphone_loginpwd;
    }
    @Override public void setTitleBar() {
        // The title bar's text button opens the phone login screen through getGoLoginListener.
        setTitleText(getString(R.string.btn_register), R.color.font_0).showBackButton(1)
                .showTextButton(R.string.btn_login,getGoLoginListener());
        setTitleBarBackground(R.color.bar);
    }

    private View.OnClickListener getGoLoginListener() {
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This screen is not finished, so back from login returns here.
                Intent intent=new Intent(SetPhoneLoginPasswordPActivity.this,PhoneLoginActivity.class);
                startActivity(intent);
            }
        };
    }
    @Override
    protected void initialize(Bundle BundleBundle){
        super.initialize(BundleBundle);
        if(getIntent()!=null){
            // Extras are read as CharSequence and cast to String.
            phoneNumber= (String) getIntent().getCharSequenceExtra("phoneNumber");
            service= (String) getIntent().getCharSequenceExtra("service");
            code= (String) getIntent().getCharSequenceExtra("code");
            zone= (String) getIntent().getCharSequenceExtra("zone");
            Log.e("SetPhoneLoginPasswordPActivity","phoneNumber"+phoneNumber+"---zone--"+zone+"service"+service);

        }
        // The watcher must exist before the next line attaches it, or a null listener would be
        // added.
        initWatcher();
        et_password.addTextChangedListener(password_watcher);
        btn_confirm.setOnClickListener(getRegisterListener());
    }

    private void initWatcher(){
        password_watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye toggle shows only while the field has text; INVISIBLE keeps its layout
                // space, so the row does not shift.
                if (s.toString().length()>0){
                    bt_pwd_eye.setVisibility(View.VISIBLE);
                }else
                    bt_pwd_eye.setVisibility(View.INVISIBLE);
            }
        };
    }
    @OnClick({R.id.bt_pwd_eye,R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pwd_eye:
                // Checked means show the password as plain text, unchecked means mask it.
                if (bt_pwd_eye.isChecked()) {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_invisible);
                    if(et_password.getInputType()==129){
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    bt_pwd_eye.setBackgroundResource(R.drawable.ic_show);
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
    }

    public View.OnClickListener getRegisterListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (checkRegister()) {
                    dialog = new ProgressDialog(SetPhoneLoginPasswordPActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_confirming));
                    dialog.show();
                    HttpHelper.phoneRegister(phoneNumber,zone,code,password,service,getPhoneSignupCallBack());
                    // Stays unclickable while the request runs, which blocks a second submission;
                    // onFailure, or a parsing failure in onSuccess, makes it clickable again.
                    btn_confirm.setClickable(false);
                }
            }
        };
    }
    private HttpHelper.Callback getPhoneSignupCallBack(){
        return new HttpHelper.Callback(){
            @Override
            public void onSuccess(int statusCode, String result) {
                    try {
                        // Dismissed before parsing so the dialog closes even when parsing or
                        // saving throws; the catch below then keeps the screen open.
                        dialog.dismiss();
                        JSONObject data = new JSONObject (result);
                        Log.e("---------",result+"");
                       DBHelper.saveAccoun(data);
                        Toast.makeText(SetPhoneLoginPasswordPActivity.this, getString(R.string.label_register_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        btn_confirm.setClickable(true);
                        Toast.makeText(SetPhoneLoginPasswordPActivity.this, getString(R.string.label_register_failure), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, String result) {
                btn_confirm.setClickable(true);
                try {
                    Log.e("---------",result+"");
                    dialog.dismiss();
                    // A JSON failure body has its msg appended to the failure text, and optString
                    // yields an empty string when msg is missing; a non-JSON body falls to the
                    // catch and shows the bare text.
                    JSONObject jsonObject = new JSONObject(result);
                    String	msg = jsonObject.optString("msg");
                    Toast.makeText(SetPhoneLoginPasswordPActivity.this,getString(R.string.label_register_failure)+msg,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SetPhoneLoginPasswordPActivity.this,getString(R.string.label_register_failure),Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public boolean checkRegister() {
        password = et_password.getText().toString().trim();
        // The trimmed value is written back so the field shows exactly what will be sent.
        et_password.setText(password);
        // r holds the string resource of the first rule that fails, -1 meaning none. Example: "
        // abc12 " trims to "abc12", length 5 ≤ 5, so the length prompt shows; six characters pass.
        int r = -1;
        if ("".equals(password)) {
            r = R.string.dialog_password_space;
        } else if (password.length() <= 5) {
            r = R.string.dialog_register_password_length;
        }
        boolean b = true;
        if (r != -1) {
            // The prompt shows and false is returned, so no dialog or request follows.
            DialogHelper.showPrompt(this,r,null);
            b = false;
        }
        return b;
    }


}
