/*
 * Turns a notification button broadcast into an NtfClickEvent on the default EventBus, carrying
 * the button code stored under MyNotification.NOTIFI_BUTTON.
 */
package com.garveto.jinyong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garveto.jinyong.eventBusEvent.NtfClickEvent;
import com.garveto.jinyong.service.MyNotification;

import org.greenrobot.eventbus.EventBus;

public class NotifiButtonReceiver extends BroadcastReceiver {
    private static final String tag = NotifiButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(tag, "onReceive " + intent.getAction() + " " + intent.toString());
        // A missing extra gives -1, which matches none of the MyNotification button codes.
        int player = intent.getIntExtra(MyNotification.NOTIFI_BUTTON, -1);

        EventBus.getDefault().post(new NtfClickEvent(player));
    }
}
