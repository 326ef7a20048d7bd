package com.download.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garveto.jinyong.helper.ServerAddress;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the outside update package com.download.update: asks the update server for the
 * latest version and offers it only when it is newer than the app's own version code.
 */
public class DownloadUpdate {
    public static final String LATEST = "https://update.example/update/latest";

    public static void downloadUpdate(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder()
                            .url(ServerAddress.of(LATEST)).build()).execute();
                    final JSONObject latest = new JSONObject(response.body().string());
                    int own = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    if (latest.getInt("version_code") > own) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                offer(activity, latest.optString("version_name"), latest.optString("url"));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("DownloadUpdate", "update check failed", e);
                }
            }
        }.start();
    }

    private static void offer(final Activity activity, String name, final String url) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("发现新版本 " + name)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
