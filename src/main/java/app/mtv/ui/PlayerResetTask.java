/*
 * Runnable wrapper that lets playCurrentSong on the player activity be posted to a thread or queue
 * and run later.
 */
package app.mtv.ui;

import com.torranex.activity.MtvPlayActivity;

public final class PlayerResetTask implements Runnable {

    public final MtvPlayActivity activity;

    public PlayerResetTask(MtvPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playCurrentSong();
    }
}
