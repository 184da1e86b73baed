/*
 * Watches a view's system UI visibility and re-applies the value 2054 to it whenever a change
 * leaves bit 2 cleared.
 */
package app.task;

import android.view.View;

public final class SystemUiVisibilityListener2 implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public SystemUiVisibilityListener2(View view) {
        this.view = view;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        View playerLayout = this.view;
        // Hide the navigation bar again whenever it becomes visible.
        if ((visibility & 2) != 2) {
            // 2054 equals 2048 + 4 + 2, so bit 2 is set again. The next change callback then
            // passes the check above and does not re-apply the flags.
            playerLayout.setSystemUiVisibility(2054);
        }
    }
}
