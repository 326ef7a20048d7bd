/*
 * Fetches a URL over HttpURLConnection and decodes the response body into a Bitmap.
 */
package com.garveto.jinyong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Url2Bitmap {

    /**
     * Downloads and decodes a picture; blocks, so call it off the main thread. Null on failure.
     */
    public static Bitmap netPicToBmp(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Limits of 10 s for connecting and for reading, so a dead host fails instead of
            // hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
