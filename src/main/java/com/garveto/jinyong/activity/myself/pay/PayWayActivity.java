/*
 * Lets the user pick Alipay or WeChat for a product and carries the payment from order creation to
 * server validation. initialize reads the product id, descriptor, detail and price from the
 * intent, registers a receiver for WeChat results, and preselects the method saved under the
 * account's username, with Alipay as the default. The detail extra chooses the endpoints: with it,
 * orders go through orderDianming after a login check; without it, through alipayOrder2 or
 * wxpayOrder. On Alipay, the server's order info is paid with PayTask off the main thread and the
 * reply's result, sign type and sign are sent for validation. On WeChat, the server's prepay
 * fields fill a PayReq, and out_trade_no is kept so DM-flavor builds validate it when the receiver
 * reports success and on each resume.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.dao.WxOrder;
import com.garveto.jinyong.entity.MsgEntity;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWayActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    @ViewInject(R.id.ck_alipay)
    private CheckBox ck_alipay;
    @ViewInject(R.id.ck_wx)
    private CheckBox ck_wx;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.ll_wxpay)
    private LinearLayout ll_wxpay;
    @ViewInject(R.id.ll_alipay)
    private LinearLayout ll_alipay;
    @ViewInject(R.id.order_detail)
    private TextView order_detail;
    @ViewInject(R.id.order_price)
    private TextView order_price;
    private ProgressDialog alipay_confirm_dialog = null;
    private ProgressDialog wx_dialog = null;
    /**
     * Created only when the receiver gets success in a DM-flavor build, so it may be null when the
     * validate callback runs; both callback methods check for that.
     */
    private ProgressDialog wx_Validate_dialog = null;
    /**
     * -1 when the extra is missing; the pay button then does nothing.
     */
    int productId;
    String pay_way;
    private IWXAPI api;
    /**
     * Set from the WeChat order response and kept across pause and resume for validation.
     */
    private String out_trade_no;
    private WxPayResultBroadcastReceive wxPayResultBroadcastReceive;
    String descriptor;
    /**
     * When non-null, selects the orderDianming and alipayValidateDianming endpoints, a login
     * check, and money formatting of the price.
     */
    String detail;
    double price;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_pay_way;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_online_pay), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        productId = getIntent().getIntExtra("productId",-1);
        descriptor = getIntent().getStringExtra("descriptor");
        detail = getIntent().getStringExtra("detail");
        price = getIntent().getDoubleExtra("price",0.0);
        wxPayResultBroadcastReceive = new WxPayResultBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver lives from here until onDestroy unregisters it.
        intentFilter.addAction("com.jyts.weixinpay");
        registerReceiver(wxPayResultBroadcastReceive,intentFilter);
        if(detail != null){
            order_detail.setText(detail);
            LogUtil.e("=====",""+price);
            // With detail the price goes through formatMoney2; otherwise the raw double is
            // concatenated, so 12.5 shows as "12.5" plus the currency suffix.
            order_price.setText(StringHelper.formatMoney2(price)+"元");
        }else{
            order_detail.setText(descriptor);
            order_price.setText(price+"元");
        }
        btn_next.setOnClickListener(this);
        if(checkLogin()){
            pay_way = SPUtils.getInstance(this).getString(MyApplication.getAccount().username,"null");
        }else{
            pay_way = "null";
        }
        // Any value other than "WX", including "null", preselects Alipay.
        if(pay_way.equals("ALIPAY")){
            ck_wx.setChecked(false);
            ck_alipay.setChecked(true);
        }else if(pay_way.equals("WX")){
            ck_wx.setChecked(true);
            ck_alipay.setChecked(false);
        }else{
            ck_wx.setChecked(false);
            ck_alipay.setChecked(true);
        }
        // Listeners are attached after the preset setChecked calls, so the preset does not trigger
        // onCheckedChanged.
        ck_alipay.setOnCheckedChangeListener(this);
        ck_wx.setOnCheckedChangeListener(this);
        ll_wxpay.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
    }

    public boolean checkLogin() {
        return MyApplication.getToken() != null;
    }

    public boolean checkLoginAlert() {
        if (MyApplication.getToken() == null) {
            showLoginAlert();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_next){
            // Unchecking a box directly can leave both unchecked, and then the button does
            // nothing.
            if(ck_alipay.isChecked()){
                if(productId != -1){
                    if(detail != null){
                        // Only the detail path needs a token; checkLoginAlert shows the login
                        // alert and the order is not sent.
                        if (checkLoginAlert()){
                            HttpHelper.orderDianming(productId,"alipay",getAlipayOrderCallback());
                        }
                    }else{
                        HttpHelper.alipayOrder2(productId,getAlipayOrderCallback());
                    }
                }
            }else if(ck_wx.isChecked()){
                if(productId != -1){
                    if(detail != null){
                        if (checkLoginAlert()) {
                            // The WeChat path shows a dialog before the order request, and its
                            // callback dismisses it; the Alipay path shows no dialog until
                            // validation.
                            wx_dialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            wx_dialog.setTitle(R.string.dialog_title);
                            wx_dialog.setMessage("调取支付中...");
                            wx_dialog.show();
                            LogUtil.e("productId",""+productId);
                            HttpHelper.orderDianming(productId,"weixin",getWxOrderCallback());
                        }
                    }else{
                        wx_dialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        wx_dialog.setTitle(R.string.dialog_title);
                        wx_dialog.setMessage("调取支付中...");
                        wx_dialog.show();
                        HttpHelper.wxpayOrder(productId, getWxOrderCallback());
                    }
                }
            }
        }else if(v.getId() == R.id.ll_wxpay){
            // Tapping a row sets both boxes explicitly; onCheckedChanged also fires for each
            // change.
            ck_alipay.setChecked(false);
            ck_wx.setChecked(true);
        }else if(v.getId() == R.id.ll_alipay){
            ck_alipay.setChecked(true);
            ck_wx.setChecked(false);
        }
    }
    private HttpHelper.Callback getAlipayOrderCallback(){
        return new HttpHelper.Callback(){
            @Override
            public void onSuccess(int statusCode,final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when order_info is absent, which the outer
                    // catch only prints.
                    String orderInfo = jsonObject.getString("order_info");
                    // PayTask.pay is run in doInBackground, off the main thread; onPostExecute
                    // returns to the main thread to show the dialog and start validation.
                    new AsyncTask<String,Void,String>(){
                        @Override
                        protected String doInBackground(String... params) {
                            PayTask payTask = new PayTask(PayWayActivity.this);
                            String result = payTask.pay(params[0]);
                            return result;
                        }

                        @Override   
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            try{
                                // The lazy groups capture the text between "result={" and
                                // "&sign_type=", then the sign type, then the sign up to the
                                // closing brace. Example: "result={A&sign_type=B&sign=C}" gives A,
                                // B and C.
                                String regix = "result=\\{(.*?)&sign_type=(.*?)&sign=(.*?)\\}";
                                Pattern pattern = Pattern.compile(regix);
                                Matcher matcher = pattern.matcher(s);
                                // With no match there is no dialog, no validation and no message.
                                if(matcher.find()){
                                String result = matcher.group(1).replaceAll("\"","\\\"");
                                String sign_type = matcher.group(2).replaceAll("\"","\\\"");
                                String sign = matcher.group(3).replaceAll("\"","\\\"");
                                    alipay_confirm_dialog = new ProgressDialog(PayWayActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    alipay_confirm_dialog.setTitle(R.string.dialog_title);
                                    alipay_confirm_dialog.setMessage(getString(R.string.progress_confirming));
                                    alipay_confirm_dialog.show();
                                    // detail picks the validation endpoint, as it picked the order
                                    // endpoint.
                                    if(detail != null){
                                        HttpHelper.alipayValidateDianming(result,sign_type,sign,getAlipayValidateCallback());
                                    }else{
                                        HttpHelper.alipayValidate2(result,sign_type,sign,getAlipayValidateCallback());
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }.execute(orderInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String result) {
                // The failure body is parsed as MsgEntity and its msg is shown.
                Toast.makeText(PayWayActivity.this, new GsonUtil().parseJson(result, MsgEntity.class).getMsg(),Toast.LENGTH_SHORT).show();
            }
        };
    }
    private HttpHelper.Callback getAlipayValidateCallback(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {

                // save writes the first record and update overwrites an existing one; both store
                // ALIPAY under the username so the next visit preselects it.
                if(pay_way.equals("null")){
                    SPUtils.getInstance(PayWayActivity.this).save(MyApplication.getAccount().username,"ALIPAY");
                }else{
                    SPUtils.getInstance(PayWayActivity.this).update(MyApplication.getAccount().username,"ALIPAY");
                }
                alipay_confirm_dialog.dismiss();
                // The flavor only changes the success text; either dialog's button finishes the
                // activity.
                if(!FlavorUtil.isDM()){
                    AlertDialogUtil.showDialog4(PayWayActivity.this, getString(R.string.dialog_pay_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },null);
                }else{
                    AlertDialogUtil.showDialog4(PayWayActivity.this, getString(R.string.dialog_purchase_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },null);
                }
                // Posted right away, before the user closes the success dialog.
                EventBus.getDefault().post(new DianMingPaySuccessEvent(0));
            }
            @Override
            public void onFailure(int statusCode, String result) {
                alipay_confirm_dialog.dismiss();
                Toast.makeText(PayWayActivity.this, R.string.toast_recharge_failure, Toast.LENGTH_SHORT).show();
            }
        };
    }
    private HttpHelper.Callback getWxOrderCallback(){
        return new HttpHelper.Callback(){
            @Override
            public void onSuccess(int statusCode, String result) {
                try {
                    Log.e("result",""+result);
                    wx_dialog.dismiss();
                    // Any exception from parsing or the SDK is only printed; the dialog is already
                    // dismissed, so the screen simply stays.
                    WxOrder wxOrder = new GsonUtil().parseJson(result,WxOrder.class);
                    // The API is created and registered with the app id from the server response.
                    api = WXAPIFactory.createWXAPI(PayWayActivity.this,wxOrder.getAppid(),false);
                    api.registerApp(wxOrder.getAppid());
                    PayReq req = new PayReq();
                    // A response without out_trade_no keeps any earlier value, which onResume and
                    // the receiver then validate.
                    if(wxOrder.getOut_trade_no() != null){
                        out_trade_no = wxOrder.getOut_trade_no();
                    }
                    req.appId = wxOrder.getAppid();
                    req.partnerId = wxOrder.getPartnerid();
                    req.prepayId = wxOrder.getPrepayid();
                    req.nonceStr = wxOrder.getNoncestr();
                    req.timeStamp = wxOrder.getTimestamp();
                    // WxOrder's packageX field supplies the request's packageValue.
                    req.packageValue = wxOrder.getPackageX();
                    req.sign = wxOrder.getSign();
                    // Control passes to WeChat; the outcome comes back through the broadcast
                    // receiver and onResume.
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(int statusCode, String result) {
                Toast.makeText(PayWayActivity.this, new GsonUtil().parseJson(result, MsgEntity.class).getMsg(),Toast.LENGTH_SHORT).show();
                wx_dialog.dismiss();
            }
        };
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.ck_alipay:
                // A box only clears the other when it becomes checked, so unchecking leaves both
                // off.
                if(ck_alipay.isChecked()){
                    ck_wx.setChecked(false);
                }
                break;
            case R.id.ck_wx:
                if(ck_wx.isChecked()){
                    ck_alipay.setChecked(false);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(FlavorUtil.isDM()){
            // In DM-flavor builds each resume, such as returning from WeChat, validates any stored
            // order without a dialog, so the failure callback stays silent for it.
            if(out_trade_no != null){
                HttpHelper.dmValidateWeixin(out_trade_no, getWeixinValidateCallback());
            }
        }
    }

    private HttpHelper.Callback getWeixinValidateCallback(){
        return new HttpHelper.Callback(){

            @Override
            public void onSuccess(int statusCode, String result) {
                // Either trigger ends the same way on success: close the dialog if present, toast,
                // post the event, finish.
                if(wx_Validate_dialog != null){
                    wx_Validate_dialog.dismiss();
                }
                Toast.makeText(PayWayActivity.this,"购买成功!",Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new DianMingPaySuccessEvent(0));
                finish();
            }

            @Override
            public void onFailure(int statusCode, String result) {
                // Only the check that WeChat's success answer started says so; the one on resume
                // stays silent.
                if(wx_Validate_dialog != null && wx_Validate_dialog.isShowing()){
                    wx_Validate_dialog.dismiss();
                    Toast.makeText(PayWayActivity.this, R.string.toast_recharge_failure, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    class WxPayResultBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 3 when the extra is missing; only 0 is handled, and other codes leave
            // the screen open.
            int resultCode = intent.getIntExtra("resultCode",3);
            switch (resultCode){
                // WeChat success code
                case 0:
                    if(FlavorUtil.isDM()){
                        wx_Validate_dialog = new ProgressDialog(PayWayActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        wx_Validate_dialog.setTitle(R.string.dialog_title);
                        wx_Validate_dialog.setMessage("验证中...");
                        wx_Validate_dialog.show();
                        // This validation and the one in onResume can both run for the same
                        // out_trade_no.
                        HttpHelper.dmValidateWeixin(out_trade_no, getWeixinValidateCallback());
                    }else{
                        // Builds that are not DM flavor finish without any server validation.
                        finish();
                    }
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initialize.
        unregisterReceiver(wxPayResultBroadcastReceive);
    }

}
