/*
 * Handles a click on a home category tab. It first moves the highlight: the previous item is
 * redrawn with payload 2, and the clicked item with payload 1. It then reads the item's "type",
 * "tag", "link" and "sub" strings. Actor and director tags open the people grid. Other tags open
 * the category screen only when a filter URL exists. The selection index is stored on the
 * activity, so each click knows which item to un-highlight.
 */
package app.vod.ui;

import android.content.Intent;
import android.text.TextUtils;

import app.vod.adapter.BaseVodAdapter;

import com.zalvetor.activity.VodCategoryActivity;
import com.zalvetor.activity.VodHomeActivity;
import com.zalvetor.activity.VodPeopleGridActivity;

import java.util.Map;

public final class HomeTabSelectListener implements BaseVodAdapter.OnItemClickListener
{

    public HomeTabSelectListener(final VodHomeActivity activity)
    {
        this.activity = activity;
    }

    public final VodHomeActivity activity;

    @Override
    public final void onItemClick(int index)
    {
        // Refresh the previously selected and the newly selected item with their payloads
        if (this.activity.currentIndex != -1)
        {
            // currentIndex is -1 until the first click, so the first click has no old item to
            // redraw.
            this.activity.gridAdapter.notifyItemChanged(this.activity.currentIndex, Integer.valueOf(2));
        }
        this.activity.gridAdapter.notifyItemChanged(index, Integer.valueOf(1));
        // The index is saved before any launch, so coming back and clicking another tab clears
        // this one.
        this.activity.currentIndex = index;
        Map<String, String> item = this.activity.items.get(index);
        String title = item.get("type");
        String tag = item.get("tag");
        String allUrl = item.get("link");
        String filterUrl = item.get("sub");
        // The vod type is the second-to-last path segment: "x/movie/index" splits into
        // ["x","movie","index"] and gives "movie". A link with no "/" gives a one-element array
        // and index -1 throws. The link must also be present, or split fails on null.
        String[] array = allUrl.split("/");
        String vodType = array[array.length - 2];
        // The tag must be present, since equals is called on it; these two tags are passed on as
        // TALENT_TYPE.
        if (tag.equals("actor") || tag.equals("director"))
        {
            final Intent intent = new Intent(this.activity, VodPeopleGridActivity.class);
            intent.putExtra("PRODUCT_TYPE", this.activity.productType);
            intent.putExtra("DB_SOURCE", this.activity.dbSource);
            intent.putExtra("CONTENT_TYPE", 0);
            intent.putExtra("TALENT_TYPE", tag);
            intent.putExtra("PEOPLE_URL", allUrl);
            intent.putExtra("VOD_TYPE", vodType);
            intent.putExtra("TITLE", title);
            this.activity.startActivity(intent);
        }
        else
        {
            // With a null or empty "sub", a click on a non-people tab only changes the highlight
            // and opens nothing.
            if (!TextUtils.isEmpty(filterUrl))
            {
                final Intent intent = new Intent(this.activity, VodCategoryActivity.class);
                intent.putExtra("PRODUCT_TYPE", this.activity.productType);
                intent.putExtra("DB_SOURCE", this.activity.dbSource);
                intent.putExtra("TITLE", title);
                intent.putExtra("ALL_URL", allUrl);
                intent.putExtra("FILTER_URL", filterUrl);
                intent.putExtra("VOD_TYPE", vodType);
                this.activity.startActivity(intent);
            }
        }
    }

}
