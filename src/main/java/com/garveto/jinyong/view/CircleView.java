/*
 * Image view that draws itself clipped to a centred circle and spins by animating its rotation
 * property. start and stop share one lazily created animator; detaching from the window cancels
 * and drops it, so the next start builds a fresh one from 0 degrees.
 */
package com.garveto.jinyong.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The player's round cover. start() turns it (one turn in 20 s), stop() holds it at its angle
 * and the next start() goes on from there.
 */
public class CircleView extends ImageView {

    /**
     * Reused on every draw so no Path is allocated per frame.
     */
    private final Path clip = new Path();
    private ObjectAnimator animator;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            animator.setDuration(20000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
    }

    public void stop() {
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // reset is needed because addCircle appends to the existing path; using half the shorter
        // side keeps a whole circle in views that are not square.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
