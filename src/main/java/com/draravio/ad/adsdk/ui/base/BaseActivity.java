/*
 * Base for the SDK's activities: onCreate loads the layout whose name getLayoutId returns, then
 * calls initView, initListern and initData in that order, so subclasses find their views before
 * wiring listeners and loading data. submitData sends one ad report as an asynchronous GET and
 * only logs the outcome.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.StringCallback;
import okhttp3.Call;

public abstract class BaseActivity extends Activity {

	public Context mContext;
	/**
	 * Sent unchanged as the clickClose report parameter, so a subclass must set it before calling
	 * submitData for the report to reflect a close click.
	 */
	protected String isClickclose = "0"; // The default is 0

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// getLayoutId gives a resource name, not an id; RsUtils resolves it here, and the view
		// must be set before initView looks up children.
		setContentView(RsUtils.getRrsourceId(this,"layout",getLayoutId()));
		initView();
		initListern();
		initData();
	}

	public abstract String getLayoutId();

	protected abstract void initView();

    protected abstract void initListern();

    protected abstract void initData();

    /**
     * Builds the query from the shared config params plus the record's fields; report_time is
     * taken at call time while start_load comes from the record.
     */
    protected void submitData(final UploadData upData, String posid){
		OkHttpUtils.get().url("https://api.adsdk.example/v1/developer/reportAdData?")
				.addHeader("User-Agent", AppUtils.getUserAgent())
				.addParams("plan_id", upData.getPlan_id())
				.addParams(RsConfig.getInstance().getCommomParams())
				.addParams("pos_id", posid)
				.addParams("plan_id", upData.getPlan_id())
				.addParams("material_id", upData.getId())
				.addParams("start_load", "" + upData.getBeginTime())
				.addParams("report_time", "" + System.currentTimeMillis())
				.addParams("load_success", upData.getLoad_success())
				.addParams("display_time", upData.getDisplayTime())
				.addParams("clickClose", isClickclose)
				.addParams("is_cache", "" + upData.getIs_cache())
				.addParams("ads_type", upData.getAds_type())
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				// String.valueOf turns a null exception message into the text "null" for the log.
				RsLogUtils.e(String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(String s, int i) {
				RsLogUtils.i(s);
			}
		});
	}
}
