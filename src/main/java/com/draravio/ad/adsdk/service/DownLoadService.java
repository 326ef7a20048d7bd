/*
 * Started service that downloads a list of image URLs one at a time into a per-name folder on
 * external storage. onStartCommand reads the folder name and URL list from the intent.
 * saveKPImages creates the folder and sets the cursor to the last index. startDownload fetches the
 * image at the cursor, decrements the cursor and calls itself again from the completion callback,
 * so only one request is in flight. Images already on disk are skipped, and the service stops
 * itself once the cursor drops below zero.
 */
package com.draravio.ad.adsdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.tanwan.httplibs.OkHttpUtils;
import com.tanwan.httplibs.callback.BitmapCallback;
import okhttp3.Call;

import java.io.File;
import java.util.List;

public class DownLoadService extends Service {
    private List<String> imgList;
    private String fileName;
    private int indexDown = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
            // Both extras must be present; if either is null, saveKPImages logs and nothing is
            // downloaded.
            imgList = intent.getStringArrayListExtra("list");
            saveKPImages();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void saveKPImages() {
        if (imgList != null && fileName != null) {
            // Downloads run from the last URL toward the front, down to index 0.
            indexDown = imgList.size() - 1;
            // The path joins external storage, the value from AppUtils.getApkPkg, the given file
            // name and an img subfolder.
            File parentPath = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getApkPkg(RsConfig.getInstance().application) + "/" + "" + fileName + "" + "/img/");
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            startDownload();
        } else {
            RsLogUtils.e("DownLoadService:the data is null");
        }
    }


    private void startDownload() {
        try {
            // An empty list, or counting down past index 0, ends the service.
            if (imgList.size() == 0 || indexDown < 0) {
                stopSelf();
            } else {
                String imgUrl = imgList.get(indexDown);
                if (!RsFileUtils.imageIsExist(fileName, imgUrl)) {
                    imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
                    OkHttpUtils.get().url(imgList.get(indexDown)).build().execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            RsLogUtils.e("startDownload onError:" + e.getMessage());
                            // A failed image is removed with deleteImg, and the loop moves on to
                            // the next index rather than retrying.
                            RsFileUtils.deleteImg(fileName, imgUrl);
                            indexDown--;
                            startDownload();
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, int i) {
                            //保存进内存和本地
                            RsFileUtils.putImageToCache(fileName, bitmap, imgUrl);
                            indexDown--;
                            startDownload();
                        }
                    });
                } else {
                    indexDown--;
                    startDownload();
                }
            }
        } catch (Exception e) {
            RsLogUtils.e("DownloadService:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
