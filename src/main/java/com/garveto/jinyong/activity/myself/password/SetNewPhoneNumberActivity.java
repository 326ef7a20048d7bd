/*
 * Changes or binds the account's phone number in two steps: first request a verification code,
 * then submit it with the number and zone. The get-code button starts a 60-second countdown driven
 * by mHandler. It either asks the app server for the code or, for other zones, sends it through
 * SMSSDK, and records which service applies in the service field. Submit checks the fields, shows
 * a progress dialog and calls HttpHelper.phoneUpdate, and a successful reply is saved through
 * DBHelper before the activity closes. The zone button opens ChooseZoneActivity and shows the zone
 * it returns.
 */
package com.garveto.jinyong.activity.myself.password;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ChooseZoneActivity;
import com.garveto.jinyong.entity.SMSSeviceEntity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.GetZoneHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.view.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPhoneNumberActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.et_phone_numble)
    private EditText et_phone_number;

    @ViewInject(R.id.btn_getcheckcode)
    private Button btn_getcheckcode;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_zone)
    private Button et_zone;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    @ViewInject(R.id.et_checkcode)
    private EditText et_checkcode;
    /**
     * Sent with the update. It starts as "ShareSDK", is replaced by the service named in the
     * server's code response, and is set back to "ShareSDK" when SMSSDK sends the code.
     */
    String service = "ShareSDK";
    private String code;
    private ProgressDialog dialog;
    /**
     * Static, so it keeps its value across instances. It is only ever set to 1, which selects the
     * resend styling when a countdown ends.
     */
    private static int FLAG = 0;
    private String zone;
    @Override
    public int getContentLayoutId()
    {
        return R.layout.activity_set_newphone_number;
    }

    @Override
    public void setTitleBar()
    {
        // A "way" extra of 1 shows the update title. A missing extra defaults to 0 and, like any
        // other value, shows the binding title.
        int way = getIntent().getIntExtra("way", 0);

        if (way == 1)
            setTitleText(getString(R.string.title_update_phone), R.color.font_0).showBackButton(1);
        else
            setTitleText(getString(R.string.binding_account_phone), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_getcheckcode:
                sendCode();  // 发送随机数字
                break;
            case R.id.btn_submit:
                // checkRegister must run first, because it fills in code and phoneNumber, which
                // the request below reads.
                if (checkRegister())
                {
                    dialog = new ProgressDialog(this, 5);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setMessage(getString(R.string.dialog_loading));
                    dialog.show();
                    HttpHelper.phoneUpdate(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), code, service, getCheckCallBack());
                }
                break;

        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        super.initialize(savedInstanceState);
        btn_getcheckcode.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        et_zone.setOnClickListener(getZoneListner());
    }

    private HttpHelper.Callback getCheckCallBack()
    {
        return new HttpHelper.Callback()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                dialog.dismiss();
                Log.e("setnewphonenumber", result + "");
                try
                {
                    JSONObject jObject = new JSONObject(result);
                    DBHelper.saveAccoun(jObject);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // This runs after the try block, so the activity closes even when the reply can't
                // be parsed and no account is saved.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result)
            {
                dialog.dismiss();
                JSONObject json;
                try
                {
                    json = new JSONObject(result);
                    String msg = json.optString("msg");
                    Toast.makeText(SetNewPhoneNumberActivity.this, "更改失败," + msg, Toast.LENGTH_SHORT).show();

                } catch (JSONException e)
                {

                    e.printStackTrace();
                }

            }
        };

    }

    //验证码时间
    private final int TIME_LIMIT = 60;
    /**
     * MSG is the only message id and equals 0, which is why removeMessages(0) in the handler
     * clears the same ticks.
     */
    private final int MSG = 0;

    public void sendCode()
    {
        phoneNumber = et_phone_number.getText().toString().trim();
        zone = GetZoneHelper.getZone(et_zone.getText().toString());
        // Both the number and the zone from GetZoneHelper.getZone must be non-empty before the
        // countdown starts or any code is sent.
        if (!"".equals(phoneNumber) && !"".equals(zone))
        {

            mHandler.sendEmptyMessage(MSG);
            btn_getcheckcode.setEnabled(false);
            // The DM flavor and zone 86 both ask the app server, and submit stays unclickable
            // until the reply names a service. Other zones use SMSSDK and leave submit clickable
            // at once.
            if (FlavorUtil.isDM())
            {
                btn_submit.setClickable(false);
                HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_UPDATE_PHONE,getRequestCodeCallBack());
            }
            else if ("86".equals(GetZoneHelper.getZone(et_zone.getText().toString())))//国内发送
            {
                btn_submit.setClickable(false);
                HttpHelper.requestCode(phoneNumber, GetZoneHelper.getZone(et_zone.getText().toString()), Constant.SMS_TYPE_UPDATE_PHONE, getRequestCodeCallBack());
            }
            //国外发送
            else
            {
                btn_submit.setClickable(true);
                service = "ShareSDK";
                SMSSDK.getVerificationCode(GetZoneHelper.getZone(et_zone.getText().toString()), phoneNumber, null);
            }

        }
        else
        {
            Toast.makeText(this, "请输入区号和手机号", Toast.LENGTH_SHORT).show();
        }
    }


    private HttpHelper.Callback getRequestCodeCallBack()
    {
        return new HttpHelper.Callback()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                // The service from the reply replaces the default, so the later update sends the
                // service the server returned.
                SMSSeviceEntity smsSevice = new GsonUtil().parseJson(result, SMSSeviceEntity.class);
                service = smsSevice.getService();
                btn_submit.setClickable(true);
            }

            // On failure the user is told, submit is clickable again and the countdown ends so the
            // code can be requested again.
            @Override
            public void onFailure(int statusCode, String result)
            {
                Toast.makeText(SetNewPhoneNumberActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                // Pending ticks are removed first. Otherwise the old delayed tick would find time
                // reset to 60 and restart the countdown after the button was re-enabled.
                mHandler.removeMessages(MSG);
                time = 0;
                mHandler.sendEmptyMessage(MSG);
                btn_submit.setClickable(true);
            }
        };

    }

    /**
     * Each tick shows the remaining seconds and posts itself again one second later. Starting at
     * 60, the ticks show 60 down to 1. The tick about 60 s after the first finds time at 0, resets
     * it to 60 for the next request and re-enables the button.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG)
            {
                if (time > 0)
                {
                    FLAG = 1;
                    btn_getcheckcode.setTextColor(Color.GRAY);
                    btn_getcheckcode.setText("" + time + getString(R.string.tv_resend));
                    time--;
                    mHandler.sendEmptyMessageDelayed(MSG, 1000);
                } else
                {
                    time = TIME_LIMIT;
                    if (FLAG != 1)
                    {
                        btn_getcheckcode.setText(getString(R.string.tv_send_code));
                        btn_getcheckcode.setEnabled(true);
                        mHandler.removeMessages(0);
                    } else
                    {
                        btn_getcheckcode.setTextColor(Color.rgb(237, 130, 111));
                        btn_getcheckcode.setText(getString(R.string.tv_resend_2));
                        btn_getcheckcode.setEnabled(true);
                        mHandler.removeMessages(0);
                    }
                }
            }
        }
    };
    /**
     * Seconds left in the countdown. Setting it to 0 ends the countdown on the next tick.
     */
    private int time = TIME_LIMIT;
    private String phoneNumber;

    @Override
    public void onDestroy()
    {
        // Removes pending ticks so the handler does not update views after the activity is gone.
        mHandler.removeMessages(MSG);
        super.onDestroy();
    }

    // 判断验证码和手机号是否没有输入
    public boolean checkRegister()
    {
        zone = GetZoneHelper.getZone(et_zone.getText().toString());
        code = et_checkcode.getText().toString().trim();
        phoneNumber = et_phone_number.getText().toString().trim();
        // The trimmed values are written back into the fields, so the user sees exactly what will
        // be sent.
        et_checkcode.setText(code);
        et_phone_number.setText(phoneNumber);
        // -1 means no problem was found. The code is checked before the phone number, and the zone
        // is not checked here.
        int message = -1;
        if ("".equals(code))
        {
            message = R.string.dialog_checkcode_space;
        } else if ("".equals(phoneNumber))
        {
            message = R.string.dialog_phone_space;
        }

        if (message != -1)
        {
            DialogHelper.showPrompt(this, message, null);
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 2 is handled. The returned "zone" becomes the
        // button text, which is later read back through GetZoneHelper.getZone.
        if (requestCode == 0)
        {
            if (resultCode == 2)
            {

                et_zone.setText(data.getStringExtra("zone"));
                Toast.makeText(this, "" + data.getStringExtra("zone"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private View.OnClickListener getZoneListner()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(SetNewPhoneNumberActivity.this, ChooseZoneActivity.class);
                startActivityForResult(intent, 0);
            }
        };
    }
}
