/*
 * Turns vertical flings on the category list into paging. A fling faster than 60 in the positive
 * direction loads the next page. One below -60 steps currentPage back and reloads the briefs,
 * unless the list is already on page 1.
 */
package app.vod.actions;

import androidx.recyclerview.widget.RecyclerView;

import com.prinolix.activity.CategoryActivity;

public class CategoryFlingListener extends RecyclerView.OnFlingListener
{
    public final CategoryActivity activity;

    public CategoryFlingListener(CategoryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY)
    {
        // Flings that are mostly horizontal are ignored. Returning false in every case lets
        // RecyclerView still run its own fling scroll.
        if (Math.abs(velocityY) < Math.abs(velocityX)) return false;
        if (velocityY > 60)
        {
            activity.loadNextPage();
        }
        else if (velocityY < -60)
        {
            if (activity.currentPage > 1)
            {
                activity.currentPage--;
                activity.loadBriefs();
            }
        }
        return false;
    }
}
