/*
 * Shows the add-to-playlist error hint on the search-all screen. SearchAllAddSongTask posts it to
 * the UI thread when the server reply starts with "-" or "+".
 */
package app.mtv.ui;

import app.util.AppUtils;

import com.torranex.activity.MtvSearchAllActivity;
import com.zalvolio.iptvgo.R;

public final class AddPlaylistErrorToast implements Runnable {

    public final MtvSearchAllActivity activity;

    public AddPlaylistErrorToast(MtvSearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.showToast(this.activity, R.string.hint_mtv_add_playlist_error);
    }
}
