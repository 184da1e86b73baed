/*
 * Redraws a single search-result row when a message with what 1 reaches the given looper; messages
 * are ignored once SearchActivity is destroyed.
 */
package app.vod.actions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinolix.activity.SearchActivity;

public class SearchMessageHandler extends Handler {
    public final SearchActivity activity;

    public SearchMessageHandler(SearchActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (activity.isDestroyed()) {
            return;
        }
        if (message.what == 1) {
            // obj must hold an Integer position, or the cast throws. A position at or beyond the
            // current result count is ignored, because the list may have shrunk since the message
            // was sent.
            int info = (Integer) message.obj;
            if (info >= activity.searchResults.size()) {
                return;
            }
            activity.resultAdapter.notifyItemChanged(info);
        }
    }
}
