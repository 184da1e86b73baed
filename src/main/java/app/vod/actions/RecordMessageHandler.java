/*
 * Redraws a single history row when a message with what 1 reaches the given looper; messages are
 * ignored once RecordActivity is destroyed.
 */
package app.vod.actions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinolix.activity.RecordActivity;

public class RecordMessageHandler extends Handler {
    public final RecordActivity activity;

    public RecordMessageHandler(RecordActivity activity, Looper looper) {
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
            int info = message.arg1;
            String img = (String) message.obj;
            // arg1 is a records position and obj a poster name. The row is redrawn only if that
            // position still exists and still holds that poster, so a message for a changed list
            // is dropped.
            if (info < activity.records.size() && activity.records.get(info).posterName.equals(img)) {
                activity.recordAdapter.notifyItemChanged(info);
            }
        }
    }
}
