package com.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.s.b.o;

public class TopGridLayoutManager extends GridLayoutManager {

    public TopGridLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void W0(RecyclerView recyclerView, RecyclerView.x state, int position) {
        // A new scroller is built for every call, and the target position is set on it before X0
        // starts it.
        TopGridSmoothScroller linearSmoothScroller = new TopGridSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.a = position;
        X0(linearSmoothScroller);
    }

    public static class TopGridSmoothScroller extends o {
        // Scrolls so that the target view's start lines up with the start of the list
        @Override
        public int e(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Only the two start edges count; viewEnd, boxEnd and snapPreference are ignored. A
            // view at 120 with the box at 0 gives -120.
            return boxStart - viewStart;
        }

        public TopGridSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public float f(DisplayMetrics metrics) {
            // Returns 0.3 whatever the display metrics.
            return 0.3f;
        }
    }
}
