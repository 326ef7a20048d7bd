package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not installed here, so the API it makes
 * registers nothing and sends no request (so no payment is made); both answer false. handleIntent
 * reads a payment answer as WeChat sends it (extras _wxapi_command_type 5 and
 * _wxapi_baseresp_errcode) and hands it to onResp; any other intent answers false.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXAPI", "WeChat is not installed: request not sent");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 5) {
                    return false;
                }
                BaseResp resp = new BaseResp() {
                };
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
