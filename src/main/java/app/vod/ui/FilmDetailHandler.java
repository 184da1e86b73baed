/*
 * Loads the film poster once a message reports that it is ready, on the looper given at
 * construction. A message with what 1 carries the poster path in obj, and loadPoster gets that
 * path. Messages that arrive after the activity is destroyed are ignored.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodFilmDetailActivity;

public class FilmDetailHandler extends Handler {
    public final VodFilmDetailActivity activity;

    public FilmDetailHandler(VodFilmDetailActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.isDestroyed()) {
            return;
        }
        if (msg.what == 1) {
            String path = (String) msg.obj;
            this.activity.loadPoster(path);
        }
    }
}
