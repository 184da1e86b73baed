/*
 * Click listener whose only action is to call togglePlayPause on the player activity; the clicked
 * view is not used.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvPlayActivity;

public final class PlayerRefreshClickListener implements View.OnClickListener {

    public final MtvPlayActivity activity;

    public PlayerRefreshClickListener(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.togglePlayPause();
    }
}
