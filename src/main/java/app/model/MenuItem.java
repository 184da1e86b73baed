/*
 * Immutable holder for a menu entry's title, request code and intent, set once in the constructor
 * and exposed as public final fields.
 */
package app.model;

import android.content.Intent;

public class MenuItem {
    public final String title;
    public final int requestCode;
    public final Intent intent;

    public MenuItem(int defaultIconRes, String title, int requestCode, Intent intent) {
        this.title = title;
        this.requestCode = requestCode;
        this.intent = intent;
    }
}
