/*
 * Click handler that asks the EPG playback activity to load category 1; which view was clicked is
 * ignored.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

public final class PlayWithEpgClickListener implements View.OnClickListener {
    public final PlayWithEpgActivity activity;

    public PlayWithEpgClickListener(PlayWithEpgActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.loadCategory(1);
    }
}
