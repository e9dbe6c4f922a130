/*
 * Runs a repeating 750 ms ValueAnimator from 0 to 1 whose update callback stores the value in
 * phase and invalidates, so onDraw resizes the dots from that phase. The animator exists only
 * while the view is attached and shown, because the attach, detach and visibility callbacks all go
 * through updateAnimation.
 */
package com.daltetia.android.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading indicator: three dots that pulse one after another while the view is shown and
 * attached (connecting to a tag, loading the conversations), in a mid grey.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is 24dp tall and twice that wide, e.g. 48 by 96 pixels at density 2;
        // resolveSize lets an exact or tighter parent spec override it.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = getWidth() / (float) DOTS;
        // Each dot owns a cell a third of the width wide, and its largest radius is 80% of half
        // the cell or the height, whichever is smaller; e.g. 96 by 48 gives 32-pixel cells and a
        // radius of 12.8.
        float maxRadius = Math.min(spacing, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot's scale follows the phase, a third of a cycle behind the previous one.
            float t = (phase + 1f - i / (float) DOTS) % 1f;
            // Scale runs from 0.4 at t 0.5 to 1.0 at t 0 or 1, so at phase 0 the first dot is full
            // size and the other two sit at 0.7.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * t));
            canvas.drawCircle(spacing * (i + 0.5f), getHeight() / 2f, maxRadius * scale, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // A window token exists only while the view is attached, and isShown also requires every
        // ancestor to be visible.
        if (getWindowToken() != null && isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Repeated callbacks while it is already running must not start a second animator.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
