/*
 * Shows the given text as a short toast through the given context.
 */
package com.garveto.jinyong.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void ToastShow(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
