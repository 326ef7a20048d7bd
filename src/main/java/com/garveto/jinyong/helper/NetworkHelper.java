/*
 * Reports whether the device is on mobile data, Wi-Fi or no network. It reads the active network
 * from ConnectivityManager through one shared instance created lazily.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private Context context = null;
    private static NetworkHelper helper = null;

    public static final int NOT_NETWORK = -1;
    public static final int MOBILE = 0;
    public static final int WIFI = 1;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * Delegates to the static instance, so the status always comes from the first context passed
     * to getInstance.
     */
    public int getStatus() {
        return helper.loadStatus();
    }

    public static NetworkHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (NetworkHelper.class) {
                // Only the first caller's context is kept, and later contexts are ignored.
                if (helper == null) {
                    helper = new NetworkHelper(context);
                }
            }
        }
        return helper;
    }

    private int loadStatus() {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                String info = networkinfo.getTypeName();
                System.out.println("info = " + info);
                // Type names are compared in upper case. Any type other than mobile or Wi-Fi, and
                // any exception, gives NOT_NETWORK.
                if ("MOBILE".equals(info.toUpperCase())) {
                    return MOBILE;
                } else if ("WIFI".equals(info.toUpperCase())) {
                    return WIFI;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NOT_NETWORK;
    }

}
