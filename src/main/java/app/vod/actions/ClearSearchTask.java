/*
 * Runnable for the UI thread that clears the search results by passing null to updateResults.
 * SearchTask posts it when a reply is not valid JSON.
 */
package app.vod.actions;

import com.prinolix.activity.SearchActivity;

public final class ClearSearchTask implements Runnable
{
    public final SearchActivity activity;

    public ClearSearchTask(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.updateResults(null);
    }
}
