/*
 * Runs on the UI thread after a remote add to the playlist succeeds. It refreshes the playlist
 * count, redraws the song row at the stored position with payload 1, and shows the add-done hint.
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class AddPlaylistDoneToast implements Runnable {

    public final MtvSearchAllActivity activity;
    public final int position;

    public AddPlaylistDoneToast(MtvSearchAllActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        MtvSearchAllActivity activity = this.activity;
        int position = this.position;
        activity.updatePlaylistCount();
        activity.songAdapter.notifyItemChanged(position, 1);
        AppUtils.showToast(activity, R.string.hint_mtv_add_playlist_done);
    }
}
