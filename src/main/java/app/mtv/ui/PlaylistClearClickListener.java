/*
 * Click listener that asks for confirmation before the playlist is cleared. It shows a dialog with
 * an empty title and the clear-playlist hint, and PlaylistClearConfirmListener performs the
 * deletion.
 */
package app.mtv.ui;

import android.view.View;

import app.util.AppUtils;

import com.torranex.activity.MtvPlaylistActivity;
import com.zalvolio.iptvgo.R;

public final class PlaylistClearClickListener implements View.OnClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistClearClickListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showDialog(activity, "", activity.getString(R.string.hint_mtv_clear_playlist),
                new PlaylistClearConfirmListener(activity));
    }
}
