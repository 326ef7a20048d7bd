package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RsUtils {

    /**
     * The IMEI, or ANDROID_ID where the phone state may not be read (no READ_PHONE_STATE, or
     * Android 10 and later).
     */
    public static String getDrviceID(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (SecurityException e) {
            RsLogUtils.i("no IMEI: " + e.getMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SDK ships no R class: layouts, ids and drawables are found by name in the host's
     * package. type is "layout", "id", "drawable"...; 0 when there is none.
     */
    public static int getRrsourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenheight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether a cookie's expiry, as HttpUtility cuts it out ("Wed 21 Oct 2015 07:28:00 GMT"), is
     * still ahead. An unreadable time counts as not valid.
     */
    public static boolean isCookitimeValid(String time) {
        try {
            Date expires = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss z", Locale.US).parse(time.trim());
            return expires.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
