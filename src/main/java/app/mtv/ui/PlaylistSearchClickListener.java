/*
 * Click handler on the playlist screen that opens MtvSearchAllActivity through an explicit intent
 * started from the playlist activity. The clicked view itself is not used.
 */
package app.mtv.ui;

import android.content.Intent;
import android.view.View;

import com.torranex.activity.MtvPlaylistActivity;
import com.torranex.activity.MtvSearchAllActivity;

public final class PlaylistSearchClickListener implements View.OnClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistSearchClickListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MtvSearchAllActivity.class));
    }
}
