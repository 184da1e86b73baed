/*
 * Click handler on the play screen that opens the singer list through the activity's
 * showSingerList. The clicked view is not used.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvPlayActivity;

public final class PlayActivityClickListener implements View.OnClickListener {

    public final MtvPlayActivity activity;

    public PlayActivityClickListener(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSingerList();
    }

}
