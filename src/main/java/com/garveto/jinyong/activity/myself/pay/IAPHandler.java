package com.garveto.jinyong.activity.myself.pay;

import android.content.Context;
import android.os.Handler;

/**
 * Handler of the MM billing screen, on the main thread. IAPListener only obtains messages from
 * it and sends none, so it handles nothing.
 */
public class IAPHandler extends Handler {

    public IAPHandler(Context context) {
        super(context.getMainLooper());
    }
}
