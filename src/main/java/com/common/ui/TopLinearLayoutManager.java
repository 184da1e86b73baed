/*
 * Makes smoothScrollToPosition on a linear list use a scroller that always aligns the target
 * item's start edge with the list's start edge. The scroll runs at a constant 0.3 milliseconds per
 * pixel. The only constructor is the one used when the manager is inflated from layout attributes.
 */
package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopLinearLayoutManager extends LinearLayoutManager {

    public TopLinearLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a fresh scroller, and startSmoothScroll stops any smooth scroll still
        // running.
        TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public static class TopLinearSmoothScroller extends LinearSmoothScroller {
        // Scrolls so that the target view's start lines up with the start of the list
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Edge preference and end edges play no part. An item starting at 250 in a list
            // starting at 0 gives -250 and lands flush at the start, even if it was already fully
            // visible.
            return boxStart - viewStart;
        }

        public TopLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
            // The metrics are not consulted, so scroll time grows only with distance: 600 pixels
            // take about 180 milliseconds.
            return 0.3f;
        }
    }
}
