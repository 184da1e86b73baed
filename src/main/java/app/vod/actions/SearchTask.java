/*
 * Background search for one keyword. It builds a query from AppState.vodSearchUrl, fetches it
 * through DualClient and, while the activity is alive, posts exactly one outcome to the UI thread.
 * The outcome is an error toast, new results, a reset or a clear, followed by a task that hides
 * the search progress. The input mode is "english" when the language index is 2 and "pinyin"
 * otherwise.
 */
package app.vod.actions;

import app.cache.AppState;

import com.prinolix.activity.SearchActivity;

import dnet.DualClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchTask implements Runnable
{
    public final SearchActivity activity;
    public final String keyword;

    public SearchTask(SearchActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void run()
    {
        final SearchActivity activity = this.activity;
        final String keyword = this.keyword;
        // With language index 2 and keyword "abc", the query ends in "?keywords=abc&im=english".
        final String url = String.format(Locale.ENGLISH, "%s?keywords=%s&im=%s",
                AppState.vodSearchUrl, keyword, AppState.languageIndex == 2 ? "english" : "pinyin");
        final String result = DualClient.icSearch(url);
        // If the activity was destroyed while the request ran, nothing is posted at all.
        if (!activity.isDestroyed())
        {
            // A reply beginning with "-" or "+" is shown as the error text and is not parsed.
            if (result.startsWith("-") || result.startsWith("+"))
            {
                activity.runOnUiThread(new NetworkErrorSearchToast(activity, result));
            }
            else
            {
                try
                {
                    final JSONObject json = new JSONObject(result);
                    final String responseKeyword = json.getString("keywords");
                    final String currentInput = activity.searchInput.getText().toString();
                    // Only show results that still match the current input
                    if (responseKeyword.equals(currentInput))
                    {
                        activity.runOnUiThread(() -> activity.updateResults(json));
                    }
                    else
                    {
                        activity.runOnUiThread(new ResetSearchTask(activity));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    activity.runOnUiThread(new ClearSearchTask(activity));
                }
            }
            // runOnUiThread from this thread queues tasks in order, so the hide task runs after
            // the outcome task.
            activity.runOnUiThread(new SearchHideTask(activity));
        }
    }
}
