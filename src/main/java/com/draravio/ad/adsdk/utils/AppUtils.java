package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

    /**
     * The host's package name; the ad caches live under /sdcard/&lt;package&gt;/.
     */
    public static String getApkPkg(Context context) {
        return context.getPackageName();
    }

    /**
     * The image in the host's assets, or null when it is missing.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            RsLogUtils.e("asset " + fileName + ": " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * An int &lt;meta-data&gt; of the application, or -1 when it is absent.
     */
    public static int getIntFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? -1 : metaData.getInt(key, -1);
    }

    /**
     * A &lt;meta-data&gt; of the application as text (aapt stores a digits-only value as a number),
     * or null when it is absent.
     */
    public static String getStringFromMateData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : value.toString();
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The system's HTTP user agent, e.g. "Dalvik/2.1.0 (Linux; U; Android 11; Pixel 5 Build/..)",
     * or one in that form where the property is not set.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
