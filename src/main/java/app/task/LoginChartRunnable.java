/*
 * Runs icFakeOption up to twice and reports a failing code on the UI thread. It then copies
 * DualClient.getStateCode into four static holders.
 */
package app.task;

import com.zalvolio.iptvgo.activity.LoginActivity;

import dnet.DualClient;

import app.data.AppConfig;
import app.playlist.Config;
import app.cache.AppState;
import app.songdata.SongState;

import java.util.Objects;

public final class LoginChartRunnable implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        LoginActivity activity = this.activity;
        Objects.requireNonNull(activity);
        int num1 = -1;
        // 0 means success. A first failure gets one retry, and the last code is what
        // OptionErrorTask receives.
        for (int i = 0; i < 2; i++) {
            num1 = DualClient.icFakeOption();
            if (num1 == 0) {
                break;
            }
        }
        if (num1 != 0) {
            activity.runOnUiThread(new OptionErrorTask(activity, num1));
        }
        // This runs even when both attempts failed, so the holders always get the current state
        // code.
        Config.fakeOption = AppConfig.selectedPlaybackPosition = DualClient.getStateCode();
        AppState.currentPage = AppConfig.selectedPlaybackPosition;
        app.storage.AppConfig.pendingCount = AppConfig.selectedPlaybackPosition;
        SongState.pageIndex = AppConfig.selectedPlaybackPosition;
    }

    public LoginChartRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
