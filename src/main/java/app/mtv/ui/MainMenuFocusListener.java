/*
 * Keeps a reference to the main menu adapter for menu focus events; the class declares no callback
 * method itself.
 */
package app.mtv.ui;

import app.mtv.adapter.MainMenuAdapter;

public final class MainMenuFocusListener implements MainMenuAdapter.OnMenuFocusListener {

    public final MainMenuAdapter adapter;

    public MainMenuFocusListener(MainMenuAdapter adapter) {
        this.adapter = adapter;
    }
}
