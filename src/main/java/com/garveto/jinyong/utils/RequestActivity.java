/*
 * Opens the products screen or the payment screen from a Context. The payment screen gets the
 * product id, price and description as intent extras.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.content.Intent;

import com.garveto.jinyong.activity.myself.DMProductsActivity;
import com.garveto.jinyong.activity.myself.pay.PayWayActivity;

public class RequestActivity {
    public static void goDMProduct(Context context) {
        Intent intent = new Intent(context, DMProductsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The receiving activity must read these extras with the same keys and types: int "productId",
     * double "price" and String "detail".
     */
    public static void goPayActivity(Context context, int productId, double price, String detail) {
        Intent intent = new Intent(context, PayWayActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("price", price);
        intent.putExtra("detail", detail);
        context.startActivity(intent);
    }
}
