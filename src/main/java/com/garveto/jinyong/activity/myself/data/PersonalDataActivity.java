/*
 * Shows the signed-in account's profile: avatar, nickname, username, bound phone and email. Taps
 * on its rows open the screens that change each of them. initialize fills the name fields and the
 * rounded avatar from the account held by the application. onResume refreshes the phone and email
 * labels every time the screen returns, masking part of the phone number. Avatar and nickname
 * changes are started for a result with request codes 1 and 2, and onActivityResult writes the
 * returned head URL or nickname straight into the views without reloading the account.
 */
package com.garveto.jinyong.activity.myself.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.BindingAccountActivity;
import com.garveto.jinyong.activity.myself.BindingPhoneActivity;
import com.garveto.jinyong.activity.myself.ChangeHeaderActivity;
import com.garveto.jinyong.activity.myself.ReplaceNicknameActivity;
import com.garveto.jinyong.activity.myself.password.ChangePasswordActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.utils.GlideRoundTransform;

/**
 * 说明:个人资料界面
 */

public class PersonalDataActivity extends BaseActivity {

    @ViewInject(R.id.fl_nickname)
    private FrameLayout fl_nickname;
    @ViewInject(R.id.ptrsv)
    private PullToRefreshScrollView ptrsv;
    @ViewInject(R.id.iv_header)
    private ImageView iv_header;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.binding_account_phone_status)
    private TextView binding_account_phone_status;
    @ViewInject(R.id.binding_account_email_status)
    private TextView binding_account_email_status;
    /**
     * A snapshot taken once in initialize; onResume reads MyApplication.getAccount() again instead
     * of using it.
     */
    private Account account;
    private String nickname;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_personal_data;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_person_data), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }


    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Pull gestures are disabled, so the view only scrolls.
        ptrsv.setMode(PullToRefreshBase.Mode.DISABLED);
        account = application.getAccount();
        if (null != account) {
            tv_nickname.setText(account.nickname);
            tv_username.setText(account.username);
        }
        // Placeholder and error are both tou_small, so a missing account or a failed load ends on
        // the same drawable. The transform with 90 rounds the avatar, and crossFade fades the
        // loaded image in.
        Glide.with(this).load(null != account ? account.head : null).placeholder(R.drawable.tou_small).
                error(R.drawable.tou_small).transform(new GlideRoundTransform(this, 90)).crossFade().into(iv_header);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty phone string means no phone is bound. Any other value is shown masked through
        // hidePhone.
        if (!"".equals(MyApplication.getAccount().phone)) {
            String phone = hidePhone(MyApplication.getAccount().phone);
            binding_account_phone_status.setText(phone);
        }else {
            binding_account_phone_status.setText(getString(R.string.label_binding_not));
        }

        // The email is shown unmasked; an empty string shows the not-bound label.
        if (!"".equals(MyApplication.getAccount().email)){
            binding_account_email_status.setText(MyApplication.getAccount().email);
        }else {
            binding_account_email_status.setText(R.string.label_binding_not);
        }
    }

    // 第4到第6位变成*号
    public String hidePhone(String pNumber) {
        // Builds the masked copy one character at a time, turning zero-based positions 3 to 5 into
        // '*'. For "13812345678" the result is "138***45678". A null, empty or
        // 6-character-or-shorter input skips the loop and returns "".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(pNumber)&&pNumber.length()>6) {
            char c;
            for (int i = 0; i < pNumber.length(); i++) {
                c = pNumber.charAt(i);
                if (i >= 3 && i <= 5) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }


    /**
     * Request codes 1 and 2 used below are what onActivityResult relies on to tell the avatar
     * result from the nickname result.
     */
    @OnClick({R.id.iv_header, R.id.fl_nickname,R.id.fl_phone_number,R.id.fl_email_number,R.id.fl_bangding, R.id.fl_xiugai})
    public void onClick(View view) {
        Intent intent = new Intent();
        String notBinding = getString(R.string.label_binding_not);
        switch (view.getId()) {
            case R.id.iv_header:
                //更换头像
                intent.setClass(this, ChangeHeaderActivity.class);
                // Request code 1 marks the avatar result in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.fl_nickname:
                //替换昵称
                intent = new Intent(this, ReplaceNicknameActivity.class);
                // Request code 2; onActivityResult reads any OK result whose code is not 1 as a
                // nickname.
                startActivityForResult(intent, 2);
                break;
            case R.id.fl_phone_number:
                //跳转到绑定手机号的界面
                if (!binding_account_phone_status.equals(notBinding)) {
                    Intent intent1 = new Intent(PersonalDataActivity.this, BindingPhoneActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.fl_email_number:
                if (!binding_account_email_status.equals(notBinding)) {
                }
                break;
            case R.id.fl_bangding:
                intent.setClass(this, BindingAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.fl_xiugai:
                intent.setClass(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only RESULT_OK results are applied; a cancelled child screen leaves the views
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // A null head extra leaves the current avatar in place.
                    String head = data.getStringExtra("head");
                    if (head != null) {
                        Glide.with(this).load(head).placeholder(R.drawable.tou_small).
                                error(R.drawable.tou_small).transform(new GlideRoundTransform(this, 90)).crossFade().into(iv_header);
                    }

                } else {
                    // With only codes 1 and 2 used in this activity, this branch handles the
                    // result from ReplaceNicknameActivity.
                    tv_nickname.setText(data.getStringExtra("nickname"));
                }
            }
        } catch (Exception e) {
            // Any exception here, for example from a null data intent, is caught and printed, so
            // the screen stays open with the views unchanged.
            e.printStackTrace();
        }

    }


}
