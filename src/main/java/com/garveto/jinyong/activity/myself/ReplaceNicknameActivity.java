/*
 * Lets the signed-in user change their nickname: the title-bar save button validates the trimmed
 * input and sends it with the account's email through HttpHelper.account_update2. The callback
 * then stores the returned account, shows a toast and closes with the new name as the result.
 * checkRegister must run before the request, because it fills the nick field that the success
 * callback puts into the result intent.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceNicknameActivity extends BaseActivity {
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    private String nick;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_replace_nickname;
    }

    @Override
    public void setTitleBar() {
        // Wires the save text button to getReplaceListener, which starts the validate-then-request
        // path.
        setTitleText(getString(R.string.title_replace_nickname),R.color.font_0).showBackButton(1).showTextButton(R.string.titlebar_save,getReplaceListener());
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
    }

    public View.OnClickListener getReplaceListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when checkRegister accepts the input; a blank nickname
                // stops here after a toast.
                if (checkRegister()) {
                    String nick = et_nickname.getText().toString().trim();
                    // MyApplication.getAccount() must return an account here, since its email
                    // field is read directly.
                    String email = MyApplication.getAccount().email;
                    HttpHelper.account_update2(nick, email, getRequestCallBack());

                }
            }
        };
    }

    public boolean checkRegister() {
        boolean can_register = false;
        // Trims the input and writes it back into the field, so "  abc  " becomes "abc" both on
        // screen and in the nick field later returned to the caller.
        this.nick = this.et_nickname.getText().toString().trim();
        et_nickname.setText(nick);
        int msg_id = -1;
        // Only emptiness is checked: a whitespace-only entry such as "   " trims to "" and is
        // rejected, while any other length passes.
        if ("".equals(nick)) {
            msg_id = R.string.dialog_register_nick_space;
        }
        if (msg_id != -1) {
            Toast.makeText(this, R.string.resume_load_nickname, Toast.LENGTH_SHORT).show();
        } else {
            can_register = true;
        }
        return can_register;
    }

    public HttpHelper.Callback getRequestCallBack(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                JSONObject data = null;
                try {
                    data = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Persists the account object from the server's response before the result is
                // reported, so later reads of the stored account see that response.
                DBHelper.saveAccoun(data);
                Toast.makeText(ReplaceNicknameActivity.this, R.string.toast_reset_nickname_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Returns the trimmed nickname under the "nickname" extra with RESULT_OK, so the
                // activity that started this one can read the new name in onActivityResult.
                intent.putExtra("nickname", nick);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    // The server's "msg" is appended to the failure text. If the body is not JSON,
                    // the failure text is shown alone.
                    JSONObject object = new JSONObject(result);
                    String msg = object.optString("msg");
                    Toast.makeText(ReplaceNicknameActivity.this,getString(R.string.toast_reset_nickname_failure)+msg, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ReplaceNicknameActivity.this,getString(R.string.toast_reset_nickname_failure), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
