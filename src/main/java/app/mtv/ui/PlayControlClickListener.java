/*
 * Click handler on the play screen that calls loadNextSong and then playCurrentSong on the
 * activity, in that order. The clicked view is not used.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvPlayActivity;

public final class PlayControlClickListener implements View.OnClickListener {

    public final MtvPlayActivity activity;

    public PlayControlClickListener(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MtvPlayActivity activity = this.activity;
        activity.loadNextSong();
        activity.playCurrentSong();
    }

}
