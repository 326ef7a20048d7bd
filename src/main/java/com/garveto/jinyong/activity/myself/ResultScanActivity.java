/*
 * Turns a scanned result into a redeem code and submits it. initialize takes the "result" extra,
 * keeps the text after its third slash and puts it in the edit field. The exchange button checks
 * the field length and calls HttpHelper.redeem, and the callback reports the new balance or the
 * server's message. The button reads the field rather than the scanned string, so an edited code
 * is what gets sent.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultScanActivity extends BaseActivity {


    @ViewInject(R.id.et_activity_code)
    private EditText et_activity_code;

    @ViewInject(R.id.btn_go_exchange)
    private Button btn_go_exchange;

    String result="";
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_result_scan;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_scan_result),R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null){
            // getStringExtra yields null when the extra is absent; TextUtils.isEmpty below handles
            // both null and empty, leaving the field blank.
            this.result = intent.getStringExtra("result");
        }
        if(!TextUtils.isEmpty(result)){
            String code=result;
            // take everything after the third '/' of the scanned link
            String str=code;
            StringBuffer sb= new StringBuffer();
            int count=0;
            for(int i=0;i<str.length();i++){
                String char2 ="" +str.charAt(i);
                if(char2.equals("/")){
                    count++;
                    if(count==3){
                        sb.append(str.substring(i+1));
                    }
                }
            }
            et_activity_code.setText(sb);
        }
        btn_go_exchange.setOnClickListener(getSaveListener());
    }

    public View.OnClickListener getSaveListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String charge_code = et_activity_code.getText().toString();

                // Codes shorter than 16 characters are rejected locally with a prompt and never
                // sent; the input is not trimmed first.
                if (charge_code.length() < 16) {
                    DialogHelper.showPrompt(ResultScanActivity.this, R.string.dialog_recharge_code, null);
                } else {
                    String code = et_activity_code.getText().toString();
                    HttpHelper.redeem(code,getRequestCallBack());
                }
            }
        };
    }

    public HttpHelper.Callback getRequestCallBack(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The balance sits inside the "data" object and is formatted into the success
                    // string; a non-JSON body only prints the stack trace and shows nothing.
                    object = object.optJSONObject("data");
                    int balance = object.optInt("balance");
                    String first = getString(R.string.dialog_recharge_code_success,balance);
                    DialogHelper.showPrompt(ResultScanActivity.this,first,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    // Reads "msg" from the nested "data" object when the server sends one,
                    // otherwise from the top level.
                    object = data != null ? data : object;
                    String msg = object.optString("msg");
                    showAlertBlok(msg, 3, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
