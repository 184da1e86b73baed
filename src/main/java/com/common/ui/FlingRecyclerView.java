/*
 * Feeds every touch event to a GestureDetector before RecyclerView's own handling. When the
 * detector reports a fling, the velocities go to the listener stored by setOnFlingListener, with
 * the vertical sign flipped. The listener is kept in this class instead of being handed to
 * RecyclerView, so it is reached only through the detector.
 */
package com.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 功能：通过GestureDetector检测滑动，并把fling速度转交给设置的fling监听（纵向速度取负）
 */

public class FlingRecyclerView extends RecyclerView {
    
    public final GestureDetector gestureDetector;

    public FlingRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        gestureDetector = new GestureDetector(context, new FlingGestureListener());
    }

    public RecyclerView.OnFlingListener onFlingListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnFlingListener(RecyclerView.OnFlingListener onFlingListener) {
        // Does not call super, so RecyclerView's own fling dispatch never sees this listener.
        this.onFlingListener = onFlingListener;
    }

    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (onFlingListener != null) {
                // Velocities are in pixels per second and are truncated to int, so a vertical
                // 1500.7 arrives as -1500. The listener's return value is ignored.
                onFlingListener.onFling((int) velocityX, (int) -velocityY);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
