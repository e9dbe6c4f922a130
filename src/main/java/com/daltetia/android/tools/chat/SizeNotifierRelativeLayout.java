/*
 * The height is computed after every layout pass and reported even when it has not changed. The
 * result depends on ImageUtils.statusBarHeight being set before layouts run.
 */
package com.daltetia.android.tools.chat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daltetia.android.tools.ImageUtils;

/**
 * The chat screen's root layout: on each layout it works out how much of the window the soft
 * keyboard covers (the root view's height less the status bar and the visible frame) and tells its
 * listener, 0 when the keyboard is hidden.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onKeyboardSizeChanged(int height);
    }

    /**
     * The owner assigns this directly, and while it is null nothing is measured.
     */
    public OnSizeChangedListener listener;

    private final Rect rect = new Rect();

    public SizeNotifierRelativeLayout(Context context) {
        super(context);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener != null) {
            View rootView = getRootView();
            // The visible frame is the part of the window not hidden by system windows such as the
            // keyboard.
            getWindowVisibleDisplayFrame(rect);
            // E.g. a root 1920 tall, a status bar of 72 and a visible frame 1000 tall give 848.
            int keyboardHeight = rootView.getHeight() - ImageUtils.statusBarHeight - (rect.bottom - rect.top);
            listener.onKeyboardSizeChanged(Math.max(0, keyboardHeight));
        }
    }
}
