/*
 * Turns touches on an ImageView into a pan or a pinch-zoom of its image matrix; the view must be
 * an ImageView or the cast fails. A first finger starts a drag, a second finger far enough away
 * switches to zooming around the midpoint of the two, and lifting any finger ends both. Each move
 * rebuilds matrix from savedMatrix, the state when the current gesture began, so offsets and
 * scales are measured from that start and not added event by event.
 */
package com.garveto.jinyong.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the picture of an ImageView (scale type MATRIX) with one finger and zooms it with two.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Fingers closer than this (px) don't start or drive a zoom.
     */
    private static final float MIN_DISTANCE = 10f;

    private int mode = NONE;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDistance = 1f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the view's current matrix keeps the pan and zoom left by earlier
                // gestures.
                matrix.set(view.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                if (oldDistance > MIN_DISTANCE) {
                    // Resetting savedMatrix here makes the zoom scale whatever the drag had
                    // reached; if the fingers start closer than MIN_DISTANCE, mode stays DRAG.
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    float newDistance = distance(event);
                    if (newDistance > MIN_DISTANCE) {
                        matrix.set(savedMatrix);
                        // The scale is the ratio of current to starting finger distance: fingers
                        // 100 px apart spreading to 150 px give 1.5, and pinching to 50 px gives
                        // 0.5.
                        float scale = newDistance / oldDistance;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }
        // The matrix is applied after every event, and returning true keeps the view receiving the
        // rest of the gesture.
        view.setImageMatrix(matrix);
        return true;
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
