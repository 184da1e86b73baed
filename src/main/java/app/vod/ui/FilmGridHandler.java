/*
 * Redraws one row of the film grid when a picture it asked for is ready, on the looper given at
 * construction. A message with what 2 carries the row position in arg1 and the picture URL in obj.
 * Messages that arrive after the activity is destroyed are ignored.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodFilmGridActivity;

import java.util.Objects;

public class FilmGridHandler extends Handler {
    public final VodFilmGridActivity activity;

    public FilmGridHandler(VodFilmGridActivity activity, Looper looper) {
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
            // The row is redrawn only if it still shows the same "pic" URL, so a message that
            // outlived a list reload changes nothing. An item without "pic" throws.
            if (position < this.activity.items.size()) {
                String itemUrl = this.activity.items.get(position).get("pic");
                Objects.requireNonNull(itemUrl);
                if (itemUrl.equals(url)) {
                    this.activity.adapter.notifyItemChanged(position);
                }
            }
        }
    }
}
