/*
 * Listener that, whenever a visibility change clears the hide-navigation bit, reapplies the
 * immersive, hide-navigation and fullscreen flags on the held view. Changes that keep the bit set
 * do nothing, so the flags it sets itself do not trigger another reapply.
 */
package app.task;

import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        View view = this.view;
        // Hide the navigation bar again whenever it reappears
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public SystemUiVisibilityListener(View view) {
        this.view = view;
    }
}
