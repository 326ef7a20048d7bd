package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask: Alipay is not available here, so pay() answers at once that the
 * order was not paid, in Alipay's result format (status 4000: payment failed; empty result).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}
