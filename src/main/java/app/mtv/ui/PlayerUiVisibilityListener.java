/*
 * Keeps the system bars hidden on a view. Whenever a visibility change leaves the navigation bar
 * no longer hidden, it reapplies the immersive, fullscreen and hide-navigation flags.
 */
package app.mtv.ui;

import android.view.View;

public final class PlayerUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    public PlayerUiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // hide the system bars again once the navigation bar shows up
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            // The new flags replace the view's previous flags; IMMERSIVE keeps the bars hidden
            // while the user interacts with the view.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
