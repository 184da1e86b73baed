/*
 * Click listener whose only action is to call toggleOriginal on the player activity; the clicked
 * view is not used.
 */
package app.mtv.ui;

import android.view.View;

import com.torranex.activity.MtvPlayActivity;

public final class PlayerBackClickListener implements View.OnClickListener {

    public final MtvPlayActivity activity;

    public PlayerBackClickListener(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleOriginal();
    }
}
