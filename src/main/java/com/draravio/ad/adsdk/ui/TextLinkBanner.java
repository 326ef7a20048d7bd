/*
 * A LinearLayout that fetches a plan for a position id and, for ad types 13 or 14, adds a TextView
 * holding the first material's description. Tapping the text opens the plan's click URL in
 * RsWebviewActivity, and the display is then reported to the server. Text size and color take
 * effect only if set before the plan arrives, and the title bar settings only if set before a tap,
 * because they are read at those moments.
 */
package com.draravio.ad.adsdk.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.StringCallback;
import okhttp3.Call;

public class TextLinkBanner extends LinearLayout {
	private String mPosid;
	/**
	 * Report for the latest show call; each call replaces it.
	 */
	private UploadData uploadData;
	private int barColor;
	private int titleColor;
	/**
	 * Back icon resource for the web page; 0 when set through the two-argument setWebTitleBar.
	 */
	private int backRes;
	private Activity activity;

	/**
	 * Passed to TextView.setTextSize, which reads it as scaled pixels; 0 until setTextSize is
	 * called.
	 */
	private int mTextSize;
	private int mTextColor;
	
	/**
	 * Takes an Activity because taps start RsWebviewActivity from it.
	 */
	public TextLinkBanner(Activity context) {
		super(context);
		this.activity = context;
	}
	
	public TextLinkBanner setTextSize(int textsize){
		mTextSize = textsize;
		return this;
	}
	public TextLinkBanner setTextColor(int textcolor){
		mTextColor = textcolor;
		return this;
	}
	
	/**
	 * Each successful call appends another TextView; earlier views are not removed.
	 */
	public void show(final String posid){
		this.mPosid = posid;
		uploadData = new UploadData();
		uploadData.setBeginTime(System.currentTimeMillis());
		
		OkHttpUtils.get()
		.url("https://api.adserver.example/v1/developer/getPlan?")
		.addParams(RsConfig.getInstance().getCommomParams())
		.addParams("pos_id", posid)
		.addHeader("User-Agent", AppUtils.getUserAgent())		
		.build()
		.execute(new RsGsonCallBack<CommomResponse>() {

			@Override
			public void onResponseSucc(CommomResponse response) {
				// An empty plan or material list is logged and nothing is shown.
				if (response.getData().getPlan_data() == null || response.getData().getPlan_data().isEmpty()
						|| response.getData().getPlan_data().get(0).getMaterial_list() == null
						|| response.getData().getPlan_data().get(0).getMaterial_list().isEmpty()) {
					RsLogUtils.e("the plan data is empty!");
					return;
				}
				String ads_type = response.getData().getPlan_data().get(0).getAds_type();
				// Any other type, including null or empty, is logged and nothing is added or
				// reported.
				if (!TextUtils.isEmpty(ads_type)&&(ads_type.equals("13")||ads_type.equals("14"))) {
					String description  = response.getData().getPlan_data().get(0).getMaterial_list().get(0).getDescription();
					String jumpurl = response.getData().getPlan_data().get(0).getClick_url();
					TextView textview = generateText(description,jumpurl);
					addView(textview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					uploadData.setId(response.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
					uploadData.setDisplayTime(response.getData().getPlan_data().get(0).getDisplay_time());
					uploadData.setPlan_id("" + response.getData().getPlan_data().get(0).getPlan_id());
					// End and load times are taken as soon as the view is added, since no image
					// has to load.
					uploadData.setEndTime(System.currentTimeMillis());
					uploadData.setLoad_success(""+System.currentTimeMillis());
					uploadData.setAds_type(response.getData().getPlan_data().get(0).getAds_type());
					submitData(uploadData, posid);
				} else{
					RsLogUtils.e("the ads_type is wrong!");
				}
			}

			@Override
			public void onResponseError(String err, int errcode) {
				// Only the load flag is set; this path sends no report.
				uploadData.setLoad_success("0");
			}
		});
		
	}

	/**
	 * Uses the size and color set at this moment. The click listener keeps jumpurl and reads the
	 * title bar fields only when tapped.
	 */
	private TextView generateText(final String description, final String jumpurl) {
		TextView textview = new TextView(activity);
		textview.setText(description);
		textview.setTextSize(mTextSize);
		textview.setTextColor(mTextColor);
		textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RsWebviewActivity.startAct(activity, jumpurl, barColor, titleColor, backRes);
			}
		});
		
		return textview;
	}
	
    public void setWebTitleBar(int titleBarColor, int titleColor) {
        // Uses 0 as backIcoRes.
        this.setWebTitleBar(titleBarColor, titleColor, 0);
    }

    public void setWebTitleBar(int titleBarColor, int titleColor, int backIcoRes) {
    	barColor = titleBarColor;
    	this.titleColor = titleColor;
    	backRes = backIcoRes;
    }

	/**
	 * Sends the same report fields as ShujiaControler except is_cache, taking load_success from
	 * the UploadData. The reply or error is only logged.
	 */
	protected void submitData(final UploadData upData, final String posid) {
        OkHttpUtils.get()
                .url("https://api.adserver.example/v1/developer/reportAdData?")
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addParams("pos_id", posid)
                .addParams("plan_id", upData.getPlan_id())
                .addParams(RsConfig.getInstance().getCommomParams())
                .addParams("material_id", upData.getId())
                .addParams("start_load", "" + upData.getBeginTime())
                .addParams("report_time", "" + System.currentTimeMillis())
                .addParams("load_success", upData.getLoad_success())
                .addParams("display_time", upData.getDisplayTime())
                .addParams("clickClose", "0")
                .addParams("ads_type", upData.getAds_type())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        RsLogUtils.e(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RsLogUtils.i(response);
                    }
                });
    }
    
}
