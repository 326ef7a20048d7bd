/*
 * Asks for an account email, checks its format and, when the title-bar send button is tapped,
 * calls HttpHelper.request with it. On success a prompt leads to ResetPwdForVerifycodeActivity,
 * with the email as the "email" extra. On failure the server's message is shown in an alert, or a
 * network string if the body can't be parsed.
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

public class ResetPwdForEmailActivity extends BaseActivity {

    @ViewInject(R.id.edit_email)
    private EditText edit_email;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_reset_password_for_email;
    }

    @Override
    public void setTitleBar() {
        setTitleText(R.string.title_reset_password).showBackButton(1).showTextButton(R.string.titlebar_send, getSendListener());
    }

    private View.OnClickListener getSendListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The text is not trimmed, so a leading or trailing space makes it fail the
                // pattern below.
                String email = edit_email.getText().toString();
                if("".equals(email))
                {
                    DialogHelper.showPrompt(ResetPwdForEmailActivity.this, R.string.dialog_email_space, null);
                }
                else if(!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"))
                {
                    DialogHelper.showPrompt(ResetPwdForEmailActivity.this, R.string.dialog_email_err, null);
                }
                else
                {
                    HttpHelper.request(email, getCallBack());
                }
            }
        };
    }

    public HttpHelper.Callback getCallBack()
    {
        return new HttpHelper.Callback()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                DialogHelper.showPrompt(ResetPwdForEmailActivity.this, R.string.dialog_email_send, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent=new Intent(getApplicationContext(),ResetPwdForVerifycodeActivity.class);
                        // The email is read from the field again when the prompt is dismissed,
                        // rather than reusing the value that was checked.
                        intent.putExtra("email", edit_email.getText().toString());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String result)
            {
                try
                {
                    JSONObject json=new JSONObject(result);
                    // The message sits inside a "data" object. If "data" is missing, getJSONObject
                    // throws JSONException and the network message is shown instead.
                    String msg = json.getJSONObject("data").optString("msg");
                    showAlertBlok(msg, 2, null);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showAlertBlok(R.string.net_go_out, 2, null);
                }

            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
