/*
 * Keeps the home activity and the menu item list for main menu click events; the class declares no
 * click handling of its own, only these two references.
 */
package app.mtv.ui;

import app.mtv.adapter.MainMenuAdapter;

import com.torranex.activity.MtvHomeActivity;

import java.util.List;

public final class MainMenuListener implements MainMenuAdapter.OnMenuClickListener {

    public final MtvHomeActivity activity;
    public final List items;

    public MainMenuListener(MtvHomeActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
}
