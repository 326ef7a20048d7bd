/*
 * Starts itself as a started service each time the manager is asked for, and hands back one cached
 * DownloadManager. onBind returns null, so clients can only start it, not bind to it.
 */
package com.lzy.okhttpserver.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process started while the download manager works.
 */
public class DownloadService extends Service {
    /**
     * Filled on the first request from the manager singleton.
     */
    private static DownloadManager DOWNLOAD_MANAGER;

    public static DownloadManager getDownloadManager(Context context) {
        context.startService(new Intent(context, DownloadService.class));
        if (DOWNLOAD_MANAGER == null) {
            DOWNLOAD_MANAGER = DownloadManager.getInstance(context);
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
