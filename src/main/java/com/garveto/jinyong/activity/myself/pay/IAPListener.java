/*
 * Receives purchase SDK callbacks for MMBillingActivity and turns a finished billing into a server
 * validation. onBillingFinish accepts three result codes, reads the order id, pay code and order
 * type from the map, and sends them to HttpHelper.mmiapValidate with the activity's callback;
 * other codes show a failure toast. The billing, query and unsubscribe callbacks each dismiss the
 * activity's progress dialog.
 */
package com.garveto.jinyong.activity.myself.pay;

import android.content.Context;
import android.widget.Toast;

import com.garveto.jinyong.activity.myself.MMBillingActivity;
import com.garveto.jinyong.helper.HttpHelper;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

public class IAPListener implements OnPurchaseListener {
	private MMBillingActivity context;
	private IAPHandler iapHandler;
	private final String TAG = "IAPListener";

    public IAPListener(Context context, IAPHandler iapHandler) {
        // The cast throws ClassCastException unless the Context is an MMBillingActivity.
        this.context = (MMBillingActivity) context;
        this.iapHandler = iapHandler;
    }

    @Override
    public void onAfterApply() {
    }

    @Override
    public void onAfterDownload() {
    }

    @Override
    public void onBeforeApply() {
    }

    @Override
    public void onBeforeDownload() {
    }

	@Override
	public void onInitFinish(String paramString) {
	}

	@Override
	public void onBillingFinish(String code,
                                @SuppressWarnings("rawtypes") HashMap arg1) {
		iapHandler.obtainMessage(10001);
        // Codes are compared ignoring case; with a null map nothing is sent and no toast shows.
        if ("1030000".equalsIgnoreCase(code) || "1020000".equalsIgnoreCase(code) || "1090003".equalsIgnoreCase(code)) {
            if (arg1 != null) {
                String orderID = (String) arg1.get("OrderId");
                String paycode = (String) arg1.get("Paycode");
                String ordertype = (String) arg1.get("OrderType");
                // OrderType must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException.
                HttpHelper.mmiapValidate(orderID, Integer.parseInt(ordertype), paycode, context.getMMiapCallback());
            }
        } else{
            Toast.makeText(context,"订购失败",Toast.LENGTH_SHORT).show();
        }
		// Runs in every branch, so the dialog closes whatever the result code.
		context.dismissProgressDialog();
	}

	
	@Override
	public void onQueryFinish(String arg0,
                              @SuppressWarnings("rawtypes") HashMap paramHashMap) {
        iapHandler.obtainMessage(10002);
        context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(String paramString) {

        context.dismissProgressDialog();
	}
}
