/*
 * Shows the account's bound phone number and a button that opens SetNewPhoneNumberActivity to bind
 * or replace it. The view is rebuilt on every resume, so a number changed on that screen shows on
 * return.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.password.SetNewPhoneNumberActivity;

public class BindingPhoneActivity extends BaseActivity {
    @ViewInject(R.id.tv_phone_number)               private TextView tv_phone_number;//当前手机号码
    @ViewInject(R.id.btn_replace_phone_number)      private Button btn_replace_phone_number;//替换号码,或点击绑定按钮
    /**
     * Kept so the button can switch back from the bind text to the layout's replace text.
     */
    private CharSequence replaceButtonText;//布局中按钮的原始文字
    /**
     * 设置layout
     *
     * @return
     */
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeView();
    }

    public void initializeView(){
        // Captured on the first resume, before the button text is ever overwritten.
        if (replaceButtonText == null) {
            replaceButtonText = btn_replace_phone_number.getText();
        }
        // Both a null phone and the text "null" count as no bound number.
        if ("null".equals(MyApplication.getAccount().phone) || MyApplication.getAccount().phone==null){
            tv_phone_number.setText(R.string.tv_no_bangding);
            btn_replace_phone_number.setText(R.string.tv_click_bingding);
        }else {
            String  s = getString(R.string.current_phone_number) + MyApplication.getAccount().phone;
            Log.e("=s","s=" + s);
            tv_phone_number.setText(s);
            btn_replace_phone_number.setText(replaceButtonText);
        }
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.binding_phone), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @OnClick(R.id.btn_replace_phone_number)
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.btn_replace_phone_number:
                intent = new Intent(this,SetNewPhoneNumberActivity.class);
                // way is 1 when a number is bound and 0 otherwise, using the same two unbound
                // cases as initializeView.
                if (MyApplication.getAccount().phone != null && !MyApplication.getAccount().phone.equals("null")){
                    intent.putExtra("way",1);
                }else {
                    intent.putExtra("way",0);
                }
                startActivity(intent);
                break;
        }
    }
}
