/*
 * Username registration form: the title-bar button, or the Done key on the email field, validates
 * the inputs and sends username, nick, email and password to HttpHelper.emailSignup. A successful
 * reply is parsed as JSON and passed to DBHelper.saveAccoun before the screen closes. A failed
 * reply shows the reply's "msg" field in a toast.
 */
package com.garveto.jinyong.activity.myself.password;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.register_username)
    private EditText register_username;
    @ViewInject(R.id.register_password)
    private EditText register_password;
    @ViewInject(R.id.register_passwords)
    private EditText register_passwords;
    @ViewInject(R.id.register_nick)
    private EditText register_nick;
    @ViewInject(R.id.register_email)
    private EditText register_email;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_register), R.color.font_0)
                .showBackButton(1)
                .showTextButton(R.string.titlebar_register, getRegisterListener());
        setTitleBarBackground(R.color.bar);

    }

    @Override
    protected void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        register_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Runs the same validation and request as the title-bar button; returning
                    // false means the event is not marked as handled, so the editor still runs its
                    // default Done handling.
                    getRegisterListener().onClick(v);
                }
                return false;
            }
        });
    }

    /**
     * Returns a new listener on each call; nothing is sent unless checkRegister passes, and the
     * values sent are the trimmed ones that checkRegister wrote back into the fields.
     */
    public View.OnClickListener getRegisterListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (checkRegister()) {
                    String username = register_username.getText().toString().trim();
                    String password = register_password.getText().toString().trim();
                    String nick = register_nick.getText().toString().trim();
                    String email = register_email.getText().toString().trim();
                    Log.e("==--==", username + nick + email);
                    //调用注册接口
                    HttpHelper.emailSignup(username, nick, email, password, getSignupCallBack());
                }
            }
        };
    }

    private HttpHelper.Callback getSignupCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(final int statusCode, final String result) {
                // Any exception, such as a non-JSON body or a failure while saving, is only
                // printed and leaves the screen open.
                try {
                    Log.e("========", "" + result);
                    JSONObject data = new JSONObject(result);
                    DBHelper.saveAccoun(data);
                    RegisterActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int statusCode, final String result) {

                // If the failure body is not JSON, the exception is printed and no message is
                // shown to the user.
                try {
                    JSONObject data = new JSONObject(result);
                    Log.e("======", "" + statusCode + result);
                    Toast.makeText(RegisterActivity.this, data.optString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Trims each field, writes it back, then reports only the first rule that fails. The rules, in
     * order: username present and at least 6 characters, password present and at least 6,
     * confirmation equal to the password, nick present, and email either empty or matching the
     * pattern. For example, username "abc" stops at the length rule even if the password is also
     * empty.
     */
    public boolean checkRegister() {
        int messageId = -1;
        String username = register_username.getText().toString().trim();
        String password = register_password.getText().toString().trim();
        String passwords = register_passwords.getText().toString().trim();
        String nick = register_nick.getText().toString().trim();
        String email = register_email.getText().toString().trim();
        register_username.setText(username);
        register_password.setText(password);
        register_passwords.setText(passwords);
        register_nick.setText(nick);
        register_email.setText(email);
        if ("".equals(username)) {
            messageId = R.string.dialog_register_username_space;
        } else if (username.length() < 6) {
            messageId = R.string.dialog_register_username_length;
        } else if ("".equals(password)) {
            messageId = R.string.dialog_register_password_space;
        } else if (password.length() < 6) {
            messageId = R.string.dialog_register_password_length;
        } else if (!password.equals(passwords)) {
            messageId = R.string.dialog_register_password_equals;
        } else if ("".equals(nick)) {
            messageId = R.string.dialog_register_nick_space;
        } else if (!"".equals(email) &&
                !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            messageId = R.string.dialog_register_nick_space;
        }
        if (messageId != -1) {
            DialogHelper.showPrompt(this, messageId, null);
        } else {
            return true;
        }

        return false;
    }


}
