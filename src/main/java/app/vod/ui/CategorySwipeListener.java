/*
 * Turns the category page when a mostly vertical fling is fast enough, and leaves all scrolling to
 * the RecyclerView.
 */
package app.vod.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvetor.activity.VodCategoryActivity;

public class CategorySwipeListener extends RecyclerView.OnFlingListener {
    public final VodCategoryActivity activity;

    public CategorySwipeListener(VodCategoryActivity vodCategoryActivity) {
        this.activity = vodCategoryActivity;
    }

    // A mostly vertical fling turns the page; the fling itself is never consumed
    @Override // androidx.recyclerview.widget.RecyclerView.OnFlingListener
    public boolean onFling(int velocityX, int velocityY) {
        int i;
        // A diagonal fling with equal speeds counts as vertical. A velocityY of 61 turns forward,
        // -61 turns back, and any value from -60 to 60 does nothing.
        if (Math.abs(velocityY) >= Math.abs(velocityX)) {
            if (velocityY > 60) {
                i = 1;
            } else if (velocityY >= -60) {
                return false;
            } else {
                i = -1;
            }
            this.activity.turnPage(i);
            return false;
        }
        return false;
    }
}
