/*
 * Shows the signed-in account's avatar, name and membership status above a list of subscription
 * products, which is fetched from the server again each time the screen resumes. The billing path
 * runs through a static IabHelper. initGooglePlay sets it up, queries the store for each product's
 * price and fills the list. An adapter row click then starts a subscription purchase, whose result
 * comes back through onActivityResult and must be passed on to the helper. A successful purchase's
 * JSON and signature go to the server for validation before the account is resynced, and onDestroy
 * disposes of the helper.
 */
package com.garveto.jinyong.activity.myself.vip;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.VipSubscriptionAdapter;
import com.garveto.jinyong.entity.VipSubscriptionsEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.VipSubscriptionsTo;
import com.garveto.jinyong.util.IabHelper;
import com.garveto.jinyong.util.IabResult;
import com.garveto.jinyong.util.Inventory;
import com.garveto.jinyong.util.Purchase;
import com.garveto.jinyong.utils.GlideRoundTransform;
import com.garveto.jinyong.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class VipSubscriptionActivity extends BaseActivity implements VipSubscriptionAdapter.GoExchangeListener {
    /**
     * Filled in by the xUtils view injection annotation from the content layout, not by
     * findViewById like the header views.
     */
    @ViewInject(R.id.member_benefits_listview)
    private ListView member_benefits_listview;
    private VipSubscriptionAdapter adapter;
    private ProgressDialog dialog = null;
    /**
     * Replaced wholesale by each successful subscriptions response. getMoreSkus and the inventory
     * loop both iterate it, so it must be non-null before initGooglePlay runs.
     */
    private List<VipSubscriptionsEntity> datas;
    private TextView tv_username,tv_vip_type, tv_expired_at;
    private ImageView iv_user_tou;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_vip_subscription;

    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_member_benefits), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // The adapter is given this activity, which also implements the adapter's
        // GoExchangeListener, so row actions come back to onGoExClick.
        adapter =new VipSubscriptionAdapter(this);
        member_benefits_listview.setAdapter(adapter);
        // Binds the header views that update later reuses, so it must run before any observer
        // notification arrives.
        initAccountView();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
            if (!MyApplication.getAccount().expired_at.equals("")){
                if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
                    tv_vip_type.setVisibility(View.GONE);
                    tv_expired_at.setVisibility(View.VISIBLE);
                    // substring(0, 10) keeps the first ten characters of the stored expiry string,
                    // and a value shorter than ten characters would throw
                    // StringIndexOutOfBoundsException.
                    tv_expired_at.setText(getString(R.string.tv_expired_at) +
                            MyApplication.getAccount().expired_at.substring(0, 10));
                }
            }

    }
    @Override
    protected void onResume() {
        super.onResume();

         // Fetching on every resume refreshes the list after returning from the purchase screen or
         // another activity.
         HttpHelper.getSubscriptions(getSubCallBack());

    }

    private HttpHelper.Callback getGoogleSubCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                VipSubscriptionsTo response = new GsonUtil().parseJson(result, VipSubscriptionsTo.class);
                datas = response.getSubscriptions();
                initGooglePlay();
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }
    /**
     * Setup is asynchronous: the inventory query is issued only inside the setup listener, and
     * prices reach the adapter only after that query's own callback.
     */
    private void initGooglePlay(){
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Stored in the static field that onGoExClick, onActivityResult and onDestroy read.
        mHelper = new IabHelper(VipSubscriptionActivity.this, base64EncodedPublicKey);


        Log.e("initGooglePlay","+++++++++");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {

                    System.out.println("Problem setting up In-app Billing: " + result);
                } else {
                    // Passing true asks the store for SKU details, and getMoreSkus supplies one
                    // product id per entry in datas.
                    mHelper.queryInventoryAsync(true, getMoreSkus(),
                            new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(
                                        IabResult result, Inventory inv) {

                                    // Each product's amount is overwritten with the store's
                                    // localized price. A failure for one product is caught, for
                                    // example a SKU the store did not return, so the remaining
                                    // products are still priced and that one keeps its server
                                    // amount.
                                    for (VipSubscriptionsEntity product : datas) {
                                        try {
                                            product.setAmount(
                                                    inv.getSkuDetails(
                                                            product.getProductId()
                                                    ).getPrice());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    dialog.dismiss();
                                    adapter.setDatas(datas);
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds the SKU list in the same order as datas, keeping duplicates. An empty datas gives an
     * empty list. The log prints each amount before store prices replace it.
     */
    private List<String> getMoreSkus() {
        List<String> skus = new ArrayList<>();
        for (VipSubscriptionsEntity product : datas) {
            Log.e("product",""+product.getAmount());
            skus.add(product.getProductId());
        }
        return skus;
    }
    /**
     * On success the parsed list replaces datas and goes straight to the adapter. Failure is
     * ignored, so the previous list stays on screen.
     */
    private HttpHelper.Callback getSubCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                VipSubscriptionsTo response = new GsonUtil().parseJson(result, VipSubscriptionsTo.class);
                datas = response.getSubscriptions();
                adapter.setDatas(datas);
            }

            @Override
            public void onFailure(int statusCode, String result) {

            }
        };
    }

    private View getFooterView(String text){
        View view = View.inflate(getApplicationContext(), R.layout.foot_view_member_benefits, null);
        TextView textView = (TextView)view.findViewById(R.id.tv_shuoming);
        textView.setText(text);
        return view;
    }

    /**
     * 适配用户信息
     */
    private void initAccountView() {
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_user_tou = (ImageView) findViewById(R.id.iv_user_tou);

        tv_vip_type = (TextView) findViewById(R.id.tv_vip_type);
        tv_expired_at = (TextView) findViewById(R.id.tv_expired_at);

        // With no account, the header keeps whatever the layout defines.
        if (MyApplication.getAccount() != null) {
            Glide.with(this).load(MyApplication.getAccount().head)
                    .placeholder(R.drawable.tou_small)
                    .error(R.drawable.tou_small)
                    .transform(new GlideRoundTransform(this, 90))
                    .crossFade()
                    .into(iv_user_tou);
            tv_username.setText(MyApplication.getAccount().username);
            // Three outcomes: an empty expiry or one at or before now shows the no-VIP label, and
            // only a strictly later expiry shows the date. An expiry exactly equal to the current
            // millis therefore counts as expired.
            if (!MyApplication.getAccount().expired_at.equals("")) {
                if (TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > TimeHelper.getSystemTime()) {
                    tv_vip_type.setVisibility(View.GONE);
                    tv_expired_at.setVisibility(View.VISIBLE);
                    tv_expired_at.setText(getString(R.string.tv_expired_at) +
                            MyApplication.getAccount().expired_at.substring(0, 10));
                } else {
                    tv_expired_at.setVisibility(View.GONE);
                    tv_vip_type.setVisibility(View.VISIBLE);
                    tv_vip_type.setText(R.string.no_vip);
                }
            } else {
                tv_expired_at.setVisibility(View.GONE);
                tv_vip_type.setVisibility(View.VISIBLE);
                tv_vip_type.setText(R.string.no_vip);
            }
        }
    }

    // Callback when the user has purchased the item. If the purchase is
    // successful, it is validated with the server.

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {


        // A failed purchase is dropped without feedback. On success the original JSON and
        // signature are posted to the server, and only a server success triggers syncAccount,
        // which lets observers such as update refresh the header.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {

            } else {
                HttpHelper.googleplayValidate2(purchase.getOriginalJson(),
                        purchase.getSignature(),
                        new HttpHelper.Callback() {
                            @Override
                            public void onSuccess(int statusCode, String result) {

                                MyApplication.syncAccount();
                                Toast.makeText(VipSubscriptionActivity.this,"订阅成功!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, String result) {
                                Toast.makeText(VipSubscriptionActivity.this,"订阅成功失败了！",Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    };


    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Follows the same server validation path as a finished purchase, but a failed consumption
        // shows the buy-failure alert instead of staying silent.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {       //还需要判断消费的商品是否正确
                HttpHelper.googleplayValidate2(purchase.getOriginalJson(),
                        purchase.getSignature(),
                        new HttpHelper.Callback() {
                            @Override
                            public void onSuccess(int statusCode, String result) {
                                MyApplication.syncAccount();
                                Toast.makeText(VipSubscriptionActivity.this,"订阅成功!",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, String result) {
                                Toast.makeText(VipSubscriptionActivity.this,"订阅成功失败了！",Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                showAlertBlok(R.string.label_buy_failure, 3, null);
            }
        }
    };

    /**
     * Request code handed to the purchase flow; handleActivityResult compares incoming results
     * against it to recognise its own.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Static, so it is shared by every instance of this activity and outlives any single one until
     * onDestroy clears it.
     */
    public static IabHelper mHelper;

    @Override
    public void onGoExClick(final VipSubscriptionsEntity goodsEntity) {
        // The purchase flow starts only when checkLogin2 reports a logged-in user.
        if(MyApplication.checkLogin2(this)) {
            mHelper.launchSubscriptionPurchaseFlow(this, goodsEntity.getProductId(), RC_REQUEST, mPurchaseFinishedListener);

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no helper exists the result is not forwarded at all, not even to the superclass.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing and nulling the helper makes a later onActivityResult return early instead of
        // reaching a released helper.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

}
