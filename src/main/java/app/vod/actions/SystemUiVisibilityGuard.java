/*
 * Keeps the view in immersive fullscreen by reapplying the immersive, fullscreen and
 * hide-navigation flags whenever a system UI change reports the navigation bar visible.
 */
package app.vod.actions;

import android.view.View;

public final class SystemUiVisibilityGuard implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public SystemUiVisibilityGuard(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int flags) {
        // The flags are reapplied only when hide-navigation is missing from the reported flags, so
        // a change that keeps the bar hidden does not trigger another update.
        if ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
