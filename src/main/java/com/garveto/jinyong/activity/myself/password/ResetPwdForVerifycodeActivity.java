/*
 * Completes a password reset with a verification code, a new password and its confirmation, for
 * the email in the "email" Intent extra set by the email step. The title-bar send button checks
 * the inputs and calls HttpHelper.reset. Success leads to LoginActivity, and failure shows the
 * server's message in an alert.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdForVerifycodeActivity extends BaseActivity
{

    @ViewInject(R.id.reset_verify_code)
    private EditText reset_verify_code;
    @ViewInject(R.id.reset_new_password)
    private EditText reset_new_password;
    @ViewInject(R.id.reset_new_passwords)
    private EditText reset_new_passwords;

    @Override
    public int getContentLayoutId()
    {
        return R.layout.activity_reset_password_for_verify_code;
    }

    @Override
    public void setTitleBar()
    {
        setTitleText(R.string.title_reset_password).showTextButton(R.string.titlebar_send,getSendListener()).showBackButton(1);
    }

    private View.OnClickListener getSendListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // None of the three values is trimmed, so spaces count toward the code length and
                // must match exactly between the two password fields.
                String verifyCode = reset_verify_code.getText().toString();
                String newPassword = reset_new_password.getText().toString();
                String newPasswords = reset_new_passwords.getText().toString();
                // Checks run in order: empty code, code length, empty password, then password
                // match. Only the first failure is shown.
                if(verifyCode.equals(""))
                {
                    DialogHelper.showPrompt(ResetPwdForVerifycodeActivity.this, R.string.dialog_reset_verify_code_equals, null);
                }
                else if(verifyCode.length() != 6)
                {
                    // The code must be exactly six characters: "12345" or "1234567" stop here,
                    // while "123456" moves on to the password checks.
                    DialogHelper.showPrompt(ResetPwdForVerifycodeActivity.this, R.string.dialog_reset_password_space, null);
                }
                else if(newPassword.equals(""))
                {
                    DialogHelper.showPrompt(ResetPwdForVerifycodeActivity.this, R.string.dialog_reset_password_space, null);
                }
                else if(!newPasswords.equals(newPassword))
                {
                    // The confirmation is compared with String.equals, which is case-sensitive, so
                    // "Abc1" and "abc1" do not match.
                    DialogHelper.showPrompt(ResetPwdForVerifycodeActivity.this, R.string.dialog_reset_password_equals, null);
                }
                else
                {
                    // The email is read only now, at send time; if the extra is absent,
                    // getStringExtra gives null and that is passed to the request.
                    String email = ResetPwdForVerifycodeActivity.this.getIntent().getStringExtra("email");
                    HttpHelper.reset(email, verifyCode, newPassword, getRequestCallBack());
                }
            }
        };
    }

    public HttpHelper.Callback getRequestCallBack()
    {

        return new HttpHelper.Callback()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                System.out.println("statusCode = " + statusCode);
                System.out.println("result = " + result);
                DialogHelper.showPrompt(ResetPwdForVerifycodeActivity.this, R.string.dialog_reset_password_success, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity in the
                        // task. This activity does not call finish() itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String result)
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    // getJSONObject throws when "data" is missing, so a body without it only
                    // prints a stack trace and the user sees no message.
                    JSONObject data = json.getJSONObject("data");
                    showAlertBlok(data.optString("msg"), 2, null);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

    }
}
