/*
 * Runnable for the UI thread that shows a toast on the search screen. The text is the
 * check-network hint followed by the raw reply. SearchTask posts it when the reply starts with "-"
 * or "+".
 */
package app.vod.actions;

import com.prinolix.activity.SearchActivity;
import com.zalvolio.iptvgo.R;

public final class NetworkErrorSearchToast implements Runnable
{
    public final SearchActivity activity;
    public final String message;

    public NetworkErrorSearchToast(SearchActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        final SearchActivity activity = this.activity;
        app.util.AppUtils.showToast(
                activity,
                activity.getString(R.string.hint_check_network) + message
        );
    }
}
