/*
 * Runnable for the UI thread that resets the search results with a null update. SearchTask posts
 * it when a reply's keywords no longer match the current input.
 */
package app.vod.actions;

import com.prinolix.activity.SearchActivity;

public final class ResetSearchTask implements Runnable
{
    public final SearchActivity activity;

    public ResetSearchTask(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.updateResults(null);
    }
}
