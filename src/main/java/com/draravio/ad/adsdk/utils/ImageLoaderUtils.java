package com.draravio.ad.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Shows ad images through UIL (set up by RsConfig) over the SDK's own disk cache per position
 * (RsFileUtils): a cached image is shown from its file, a new one is fetched and then cached.
 */
public class ImageLoaderUtils {

    public static void display(Context context, final String posid, ImageView imageView, final String url,
                               final ImageLoaderListern listener) {
        final File file = RsFileUtils.getDiskImgFile(posid, url);
        String uri = file != null ? "file://" + file.getAbsolutePath() : url;
        ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                if (file == null) {
                    new RsFileAsyncUtil<Object>() {
                        @Override
                        public Object onsBackGround() {
                            RsFileUtils.putImageToCache(posid, bitmap, url);
                            return null;
                        }
                    }.executeFile();
                }
                listener.onResourceReady();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onException();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onException();
            }
        });
    }

    /**
     * Shows a random cached image of the position; null when none is cached. The file's name is
     * the key of its cached jump url and title.
     */
    public static File getRandomImgFromCacheAndSet(Context context, ImageView imageView, String posid) {
        File file = RsFileUtils.getDiskRandomImgFile(posid);
        if (file != null) {
            ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
        }
        return file;
    }
}
