/*
 * Static bitmap utilities: writing a bitmap to a file, scaling, cutting to a circle, loading an
 * image from a URL into an ImageView off the main thread, and layering a cover image over bundled
 * drawables. getRoundedCornerBitmap relies on zoom to size its input before masking. The
 * two-argument getCompoundBitmap passes false for both isOpen and listened to the four-argument
 * form. The methods keep no state apart from the SAVE_FLAGS constant used when saving the canvas
 * layer.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garveto.jinyong.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapHelper {

    /**
     * Passed to saveLayer in getCompoundBitmap; ALL_SAVE_FLAG asks the canvas to save all of its
     * state, which restore later brings back.
     */
    public static final int SAVE_FLAGS = Canvas.ALL_SAVE_FLAG;

    /**
     * Creates any missing parent directories first and returns quietly if that fails. Exceptions
     * are printed rather than thrown, so the caller gets no sign that saving failed.
     */
    public static void saveBitmap(Bitmap b, File picturePath, Bitmap.CompressFormat format) {
        BufferedOutputStream bos = null;
        try {
            if (!picturePath.getParentFile().exists()) {
                if (!picturePath.getParentFile().mkdirs()) {
                    System.out.println("创建目录失败：" + picturePath.getParentFile());
                    return;
                }
            }
            bos = new BufferedOutputStream(new FileOutputStream(picturePath));
            // Quality 100 is the top of the 0 to 100 range; PNG output ignores this value.
            b.compress(format, 100, bos);
            bos.flush();
            System.out.println("保存文件成功：" + picturePath.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors from close are swallowed, so the finally block still reaches System.gc().
            try {
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
            }
            // Requests a garbage collection after every save, whether it succeeded or failed.
            System.gc();
        }
    }

    /**
     * Scales target to pixels by pixels, then draws it through a filled circle, because roundPx is
     * half the side. Example: pixels 100 gives a 100x100 output with radius 50; because of integer
     * division, 101 also gives radius 50.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap target, int pixels) {

        // zoom stretches each axis separately, so a non-square target is distorted rather than
        // cropped.
        Bitmap zoomed = zoom(target, pixels);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, pixels, pixels);
        RectF rectF = new RectF(rect);
        float roundPx = pixels / 2;
        Bitmap output = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);


        paint.setAntiAlias(true);

        // Fills the output with fully transparent pixels, so everything outside the circle stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        // This colour only gives the mask its opaque shape; SRC_IN replaces it with the image's
        // pixels in the result.
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the circle is already opaque, so the circle must
        // be drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // rect serves as both source and destination, so the top-left pixels by pixels of zoomed
        // are copied, which is all of it after zoom.
        canvas.drawBitmap(zoomed, rect, rect, paint);

        return output;
    }

    /**
     * Scales each axis by pixel divided by that side, so the result is about pixel by pixel; e.g.
     * 200x100 with pixel 50 gives factors 0.25 and 0.5, making both sides 50. Passing true applies
     * filtering while scaling.
     */
    public static Bitmap zoom(Bitmap bitmap, float pixel) {
        Matrix matrix = new Matrix();
        matrix.postScale(pixel / bitmap.getWidth(), pixel / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Fetches url on a background thread and sets the decoded bitmap on imageView on the UI
     * thread. On an IOException or undecodable data, the view receives null. AsyncTask.execute
     * must be called from the main thread.
     */
    public static void download(final String url, final ImageView imageView) {

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... p) {
                Bitmap bitmap = null;
                // Each call uses a new client; shutting down its connection manager in finally
                // releases its connections whether or not the request succeeded.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpGet httpRequest = new HttpGet(url);
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    InputStream is = httpResponse.getEntity().getContent();
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // Runs on the UI thread, so touching the ImageView here is allowed.
                imageView.setImageBitmap(result);
            }
        }.execute();
    }

    /**
     * Same as the four-argument form with the disk closed and no listened overlay.
     */
    public static Bitmap getCompoundBitmap(Context context, Bitmap avatar) {
        return getCompoundBitmap(context, avatar, false, false);
    }

    /**
     * Builds a cover in layers: the background; the disk, shifted right when isOpen; the avatar,
     * scaled to the model's size and masked by the model's shape; and finally an optional listened
     * overlay. Three drawables are decoded on every call, plus a fourth when listened is true.
     */
    public static Bitmap getCompoundBitmap(Context context, Bitmap avatar, boolean isOpen, boolean listened) {

        Bitmap modelBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_model);
        Bitmap diskBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_disk);
        Bitmap bgBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_bg);

        float width = modelBmp.getWidth();
        float height = modelBmp.getHeight();

        // pivotX and pivotY are the scale factors that map the avatar onto the model's size; e.g.
        // a 200x200 model over a 400x100 avatar gives 0.5 and 2.
        float pivotX = width / avatar.getWidth();
        float pivotY = height / avatar.getHeight();

        int offsetX = 0;

        // when open, the disk slides out by a quarter of its width
        if (isOpen) {
            offsetX = diskBmp.getWidth() >> 2;
        }

        Matrix mtx = new Matrix();
        mtx.postScale(pivotX, pivotY);

        avatar = Bitmap.createBitmap(avatar, 0, 0, avatar.getWidth(), avatar.getHeight(), mtx, true);

        // The width grows by offsetX so the shifted disk still fits; e.g. a model 200 wide with a
        // disk 120 wide gives 230 when open.
        Bitmap compound = Bitmap.createBitmap((int) width + offsetX, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compound);
        Paint paint = new Paint();
        canvas.drawBitmap(bgBmp, 0, 0, paint);
        canvas.drawBitmap(diskBmp, offsetX, 0, paint);

        // mask the cover image with the model shape
        canvas.saveLayer(0, 0, width, height, paint, SAVE_FLAGS);
        // Inside the layer the model becomes the destination; with SRC_ATOP the avatar shows only
        // where the model has alpha. At restore, the layer is composited over the disk and
        // background.
        canvas.drawBitmap(modelBmp, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(avatar, 0, 0, paint);

        // Merges the layer down; paint keeps its SRC_ATOP mode, but the later overlay draw does
        // not use paint.
        canvas.restore();

        if (listened) {
            Bitmap listenedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_listened);
            // Drawn with a null paint after restore, so no transfer mode applies and the overlay
            // is drawn normally over the whole composite.
            canvas.drawBitmap(listenedBmp, 0, 0, null);
        }

        return compound;
    }

}
