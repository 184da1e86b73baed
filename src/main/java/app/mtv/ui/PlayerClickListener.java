/*
 * Click handler on the play screen that calls the activity's playNext with true. The clicked view
 * is not used.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvPlayActivity;

public final class PlayerClickListener implements View.OnClickListener {

    public final MtvPlayActivity activity;

    public PlayerClickListener(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playNext(true);
    }

}
