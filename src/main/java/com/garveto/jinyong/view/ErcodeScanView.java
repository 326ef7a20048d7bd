/*
 * Overlay that paints the scan frame on each onDraw from its own size and collects decoder points
 * through addPossibleResultPoint, which any thread may call. The point list is the shared state,
 * locked on itself in both the adder and onDraw, and postInvalidate asks for a redraw from off the
 * UI thread.
 */
package com.garveto.jinyong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The QR viewfinder: a square frame in the middle, the rest dimmed, and the possible result
 * points the decoder reports, drawn inside the frame. It shows no camera image.
 */
public class ErcodeScanView extends View {

    /**
     * Cap on stored points; past it the oldest point is dropped.
     */
    private static final int MAX_RESULT_POINTS = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ErcodeScanView(Context context) {
        super(context);
    }

    public ErcodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called on the decoder's thread; keeps the latest points only.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame's side is five eighths of the shorter side. Example at 1080 x 1920: size 675,
        // left 202, top 622 after integer division.
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        float density = getResources().getDisplayMetrics().density;

        // Four rectangles darken the areas above, left of, right of and below the frame, leaving
        // the frame clear.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + size, paint);
        canvas.drawRect(left + size, top, width, top + size, paint);
        canvas.drawRect(0, top + size, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp border, converted to pixels.
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, top, left + size, top + size, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xC0FFBD21);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Points are treated as offsets from the frame's top-left corner and drawn as 3 dp
                // dots.
                canvas.drawCircle(left + point.getX(), top + point.getY(), 3 * density, paint);
            }
        }
    }
}
