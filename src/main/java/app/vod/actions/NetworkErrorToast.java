/*
 * Runnable for the UI thread that shows a toast on the detail screen. The text is the
 * check-network hint with the given message appended. Both the activity and the message are fixed
 * at construction.
 */
package app.vod.actions;

import com.prinolix.activity.DetailActivity;
import com.zalvolio.iptvgo.R;

public final class NetworkErrorToast implements Runnable
{
    public final DetailActivity activity;
    public final String message;

    public NetworkErrorToast(DetailActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        final DetailActivity activity = this.activity;
        app.util.AppUtils.showToast(
                activity,
                activity.getString(R.string.hint_check_network) + message
        );
    }
}
