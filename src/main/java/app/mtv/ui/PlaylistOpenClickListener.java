/*
 * Click listener in the search screens that opens the playlist screen by starting
 * MtvPlaylistActivity with a plain intent; the clicked view is not used.
 */
package app.mtv.ui;

import android.content.Intent;
import android.view.View;

import com.torranex.activity.MtvBaseSearchActivity;
import com.torranex.activity.MtvPlaylistActivity;

public final class PlaylistOpenClickListener implements View.OnClickListener {

    public final MtvBaseSearchActivity activity;

    public PlaylistOpenClickListener(MtvBaseSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MtvPlaylistActivity.class));
    }
}
