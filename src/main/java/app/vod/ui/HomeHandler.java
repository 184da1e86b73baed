/*
 * Redraws one row of the home grid when a picture it asked for is ready, on the looper given at
 * construction. A message with what 1 carries the row position in arg1 and the picture URL in obj.
 * Messages that arrive after the activity is destroyed are ignored.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodHomeActivity;

import java.util.Objects;

public class HomeHandler extends Handler {
    public final VodHomeActivity activity;

    public HomeHandler(VodHomeActivity vodHomeActivity, Looper looper) {
        super(looper);
        this.activity = vodHomeActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (this.activity.isDestroyed()) {
            return;
        }
        if (message.what == 1) {
            int i = message.arg1;
            String str = (String) message.obj;
            // The row is redrawn only if it still shows the same "pic" URL, so a message left over
            // from an earlier list changes nothing. An item without "pic" throws.
            if (i < this.activity.items.size()) {
                String str2 = this.activity.items.get(i).get("pic");
                Objects.requireNonNull(str2);
                if (str2.equals(str)) {
                    this.activity.gridAdapter.notifyItemChanged(i);
                }
            }
        }
    }
}
