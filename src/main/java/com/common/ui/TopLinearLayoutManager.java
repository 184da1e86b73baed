package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.s.b.o;

public class TopLinearLayoutManager extends LinearLayoutManager {

    public TopLinearLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void W0(RecyclerView recyclerView, RecyclerView.x state, int position) {
        // A fresh scroller is created for each request, with the target position set before X0
        // runs it.
        TopLinearSmoothScroller linearSmoothScroller = new TopLinearSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.a = position;
        X0(linearSmoothScroller);
    }

    public static class TopLinearSmoothScroller extends o {
        // Scrolls so that the target view's start lines up with the start of the list
        @Override
        public int e(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Only the start edges matter; viewEnd, boxEnd and snapPreference are ignored. A view
            // at 200 with the box at 16 gives -184.
            return boxStart - viewStart;
        }

        public TopLinearSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public float f(DisplayMetrics metrics) {
            // Returns a fixed 0.3, independent of the display metrics.
            return 0.3f;
        }
    }
}
