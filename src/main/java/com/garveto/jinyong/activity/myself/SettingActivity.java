/*
 * Shows the settings screen. onResume reloads the language label, the wifi switch and the logout
 * button from application state, and the row clicks open the language, referral, feedback, about
 * and QR scan screens. The logout button asks for confirmation before calling HttpHelper.logout.
 * On success the callback clears the stored account, removes the subscription flag in the DM
 * flavor, broadcasts to the player when needed and closes the screen.
 */
package com.garveto.jinyong.activity.myself;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.discovery.zxingscan.CaptureActivity;
import com.garveto.jinyong.activity.myself.data.FeedBackListActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.view.Constant;

/**
 * 名称：设置界面
 * 功能：管理用户个人设置信息
 */
public class SettingActivity extends BaseActivity{

	@ViewInject(R.id.setting_wifi_switch)
	private CheckBox setting_wifi_switch;// WIFI开关
	@ViewInject(R.id.setting_language_content)
	private TextView setting_language_content;// 语言
	@ViewInject(R.id.btn_logout)
	private Button btn_logout;// 退出登录控件

	// 扫描二维码
	@ViewInject(R.id.fl_setting)
	private FrameLayout fl_setting;


	@Override
	public int getContentLayoutId() {
		return R.layout.activity_setting2;
	}

	@Override
	public void setTitleBar() {
		setTitleText(getString(R.string.title_setting),R.color.font_0).showBackButton(1);

		setTitleBarBackground(R.color.bar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the label shows a change made in SelectLanguageActivity as soon
		// as that screen finishes.
		setting_language_content.setText("zhs".equals(MyApplication.getLanguage()) ? R.string.label_language_simplified : R.string.label_language_traditional);
		// The switch shows the inverse of isOnlinePlay. setChecked may fire onWifiSwitchChanged,
		// which writes back !isChecked, the same value, so resuming leaves the setting unchanged.
		this.setting_wifi_switch.setChecked(!MyApplication.isOnlinePlay);
		btn_logout.setOnClickListener(getExitListener());
		refreshText();
	}

	/**
	 * 刷新数据
	 */
	private void refreshText() {
		if(MyApplication.getAccount() != null){
			btn_logout.setVisibility(View.VISIBLE);
		}else {
			btn_logout.setVisibility(View.GONE);
		}
		// Every label is set again from resources on each resume, so the texts are read anew after
		// returning from the language screen.
		AQuery aQuery = new AQuery(this);
		aQuery.id(R.id.setting_wifi).text(R.string.label_wifi);
		aQuery.id(R.id.setting_language).text(R.string.label_language);
		aQuery.id(R.id.tv_app_referral).text(R.string.app_referral);
		aQuery.id(R.id.tv_feedback).text(R.string.label_feedback);
		aQuery.id(R.id.setting_about).text(R.string.label_about);
		aQuery.id(R.id.btn_logout).text(R.string.btn_logout);
		setTitleText(R.string.title_setting);

		//Dm去掉扫描二维码
		if (FlavorUtil.isDM()){
			fl_setting.setVisibility(View.GONE);
		}
	}

	@OnClick({R.id.setting_language, R.id.tv_app_referral, R.id.tv_feedback, R.id.setting_about,R.id.setting_scanQRcode})
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.setting_language:
				intent.setClass(this, SelectLanguageActivity.class);
				// The language screen is started for a result and returns early, skipping the
				// plain startActivity at the end; onResume then refreshes the labels.
				startActivityForResult(intent, 0);
				return;
			case R.id.tv_app_referral:
				intent.setClass(this, ReferalAppActivity.class);
				break;
			case R.id.tv_feedback:
				// With a token the user sees the feedback list; without one they go straight to
				// the form for adding feedback.
				if (MyApplication.getToken() != null) {
					intent.setClass(this, FeedBackListActivity.class);
				} else {
					intent.setClass(this,AddFeedbackActivity.class);
				}
				break;
			case R.id.setting_about:
				intent.setClass(this, AboutActivity.class);
				break;
			case R.id.setting_scanQRcode:
				intent.setClass(this, CaptureActivity.class);
				break;
			default:
				break;
		}
		startActivity(intent);
	}

	// 开关监听
	@OnCompoundButtonCheckedChange(R.id.setting_wifi_switch)
	public void onWifiSwitchChanged(CompoundButton buttonView,
			boolean isChecked) {
		System.out.println("isChecked = "+isChecked);
		Log.e("setting_wifi_switch",""+isChecked);
		// Checked means online play is off: checking the switch stores false, and unchecking it
		// stores true.
		application.setOnlinePlay(!isChecked);
	}

	public View.OnClickListener getExitListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.showAsk(SettingActivity.this,
						R.string.dialog_logout,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int clicked) {
								// -1 is DialogInterface.BUTTON_POSITIVE; any other button
								// dismisses the dialog without logging out.
								if (clicked != -1) {
									return;
								}
								HttpHelper.logout(getExitCalback());
								// History is cleared as soon as the request is sent, whatever the
								// server replies, while the account is cleared only in onSuccess.
								DBHelper.clearTable("History");//清除历史记录

							}
						});
			}
		};
	}

	private HttpHelper.Callback getExitCalback() {
		return new HttpHelper.Callback() {

			@Override
			public void onSuccess(int code, String result) {
				DBHelper.clearAccount();

				//退出登录 清空订购状态
				if (FlavorUtil.isDM()){
					SharedPreferences dm_pref = getSharedPreferences(Constant.DM_SUBSCRIPTION_STATUS, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = dm_pref.edit();
					editor.remove(Constant.SUBSCRIPTION_STATUS);
					editor.commit();
				}

				//退出登录 发送广播
				int mBookId = PlayerService.mBookId;
				// The broadcast goes out only when the player has a book loaded (id above 0) and
				// its mode is 1.
				if (mBookId>0 && PlayerService.mPlayModle == 1){
					Intent intent = new Intent();
					intent.setAction("com.garveto.jinyong.LOGIN1");
					SettingActivity.this.sendBroadcast(intent);
				}
				SettingActivity.this.finish();
			}

			// On failure nothing happens: the account stays stored and the screen stays open,
			// though the history table was already cleared.
			@Override
			public void onFailure(int code, String result) {

			}
		};
	}

}
