package com.garveto.jinyong.helper;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceHelper {

    /**
     * A UUID (36 characters) made from the device's ANDROID_ID, so it stays the same for this
     * device and app. FileHelper takes its key from index 26 on, so it must stay stable: files
     * encrypted under one id can't be read under another.
     */
    public static String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }
}
