/*
 * Redraws one row of the category content list when a picture it asked for is ready, on the looper
 * given at construction. A message with what 2 carries the row position in arg1 and the picture
 * URL in obj. Nothing happens once the activity is destroyed.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodCategoryActivity;

import java.util.Objects;

public class CategoryHandler extends Handler {
    public final VodCategoryActivity activity;

    public CategoryHandler(VodCategoryActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.isDestroyed()) {
            return;
        }
        if (msg.what == 2) {
            int position = msg.arg1;
            String url = (String) msg.obj;
            // A stale message is dropped: if the list was replaced after the request, row 3 may
            // now show another item, so it is redrawn only when its "pic" still equals the URL. An
            // item without "pic" throws.
            if (position < this.activity.contentItems.size()) {
                String itemUrl = this.activity.contentItems.get(position).get("pic");
                Objects.requireNonNull(itemUrl);
                if (itemUrl.equals(url)) {
                    this.activity.contentAdapter.notifyItemChanged(position);
                }
            }
        }
    }
}
