package app.vod.ui;

import android.view.View;

/**
 * Keeps the view in full screen whenever the system bars reappear.
 */
public final class FullscreenVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public FullscreenVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Hide the navigation bar again as soon as it shows up
        if ((visibility & 2) != 2) {
            // 2054 combines HIDE_NAVIGATION (2), FULLSCREEN (4) and IMMERSIVE (2048).
            view.setSystemUiVisibility(2054);
        }
    }
}
