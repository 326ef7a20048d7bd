/*
 * Receives WeChat payment results. onCreate chooses an app id by flavour, creates the API object
 * and passes it the launching intent; onNewIntent does the same for later intents, and both reach
 * onResp. Code 0 broadcasts the result inside this app and stores "WX" under the current account's
 * username. Codes -1 and -2 show a toast. Each of these three codes closes the activity; any other
 * code leaves it open.
 */
package com.garveto.jinyong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		if(FlavorUtil.isDM()){
			api = WXAPIFactory.createWXAPI(this,"YOUR_DM_WECHAT_APP_ID");
		}else{
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int code = resp.errCode;//支付结果码
		intent = new Intent();

		if(code == 0){
			// The success toast is suppressed in the DM flavour; the broadcast and the stored
			// value still happen.
			if (!FlavorUtil.isDM()) {
				Toast.makeText(this, "充值成功!", Toast.LENGTH_SHORT).show();
			}
			intent.setAction("com.jyts.weixinpay");
			// Restricting the broadcast to this package means only this app's receivers get the
			// result.
			intent.setPackage(getPackageName());
			intent.putExtra("resultCode",resp.errCode);
			sendBroadcast(intent);
			// A missing key comes back as the default "null", which triggers save instead of
			// update; a stored literal "null" is treated the same way.
			if (SPUtils.getInstance(this).getString(MyApplication.getAccount().username, "null").equals("null")) {
				SPUtils.getInstance(this).save(MyApplication.getAccount().username, "WX");
			} else {
				SPUtils.getInstance(this).update(MyApplication.getAccount().username, "WX");
			}
			this.finish();//成功都要关闭activity
		}
		if(code == -1){
			Toast.makeText(this,"充值失败",Toast.LENGTH_SHORT).show();
			this.finish();
		}
		if(code == -2){
			Toast.makeText(this,"取消充值",Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
}
