/*
 * Product list screen. The adapter is attached to the list once in initialize, and each resume
 * fetches DMProducts through HttpHelper.DMProducts and hands the parsed result to the adapter. A
 * failed request logs the status and body and shows the base class's load-failed alert.
 */
package com.garveto.jinyong.activity.myself;

import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.DMProductsAdapter;
import com.garveto.jinyong.dao.DMProducts;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;

public class DMProductsActivity extends BaseActivity {
    @ViewInject(R.id.recharge_center_listview)
    private ListView recharge_center_listview;

    /**
     * Created once and reused; each fetch replaces its data through setData instead of creating a
     * new adapter.
     */
    private DMProductsAdapter mDmProductsAdapter;
    private DMProducts mDmProducts;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recharge_center;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_buy_center), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so returning from another screen reloads the list.
        getData();
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        mDmProductsAdapter = new DMProductsAdapter(this);
        recharge_center_listview.setAdapter(mDmProductsAdapter);
    }

    private void getData(){
        HttpHelper.DMProducts(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The parsed result is kept in mDmProducts and passed to the adapter unchanged.
                mDmProducts = new GsonUtil().parseJson(result, DMProducts.class);
                mDmProductsAdapter.setData(mDmProducts);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                LogUtil.e("DMProductsActivity", "statusCode == " + statusCode);
                LogUtil.e("DMProductsActivity", "result == " + result);
                // The alert comes from BaseActivity; the list keeps whatever data it already had.
                showFailed2LoadAlertBlok();
            }
        });
    }
}
