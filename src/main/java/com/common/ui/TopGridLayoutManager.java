/*
 * Makes smoothScrollToPosition use a scroller that brings the target item's start edge to the
 * grid's start edge. The scroll runs at a fixed 0.3 milliseconds per pixel. The only constructor
 * is the one used when inflating from layout attributes.
 */
package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class TopGridLayoutManager extends GridLayoutManager {

    public TopGridLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call, and startSmoothScroll stops any smooth scroll
        // already running.
        TopGridSmoothScroller linearSmoothScroller = new TopGridSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public static class TopGridSmoothScroller extends LinearSmoothScroller {
        // Scrolls so that the target view's start lines up with the start of the list
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // snapPreference and both end edges are ignored. With viewStart 250 and boxStart 0 the
            // result is -250, which moves the item up to the start whether it began above or
            // below.
            return boxStart - viewStart;
        }

        public TopGridSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics metrics) {
            // The speed does not depend on the metrics, so 1000 pixels take about 300 milliseconds
            // on any density.
            return 0.3f;
        }
    }
}
