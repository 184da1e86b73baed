/*
 * Click listener on the playlist screen that starts MtvPlayActivity with a plain intent carrying
 * no extras; the clicked view is not used.
 */
package app.mtv.ui;

import android.content.Intent;
import android.view.View;

import com.torranex.activity.MtvPlayActivity;
import com.torranex.activity.MtvPlaylistActivity;

public final class PlaylistPlayClickListener implements View.OnClickListener {

    public final MtvPlaylistActivity activity;

    public PlaylistPlayClickListener(MtvPlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MtvPlayActivity.class));
    }
}
