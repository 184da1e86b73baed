/*
 * Handles the button of a password dialog on CategoryActivity. The text in input is compared with
 * a fixed code, ignoring case, and only a match calls loadBriefs. Any other text does nothing,
 * whichever button was pressed.
 */
package app.vod.actions;

import android.content.DialogInterface;
import android.widget.EditText;

import com.prinolix.activity.CategoryActivity;

public final class PasswordDialogListener implements DialogInterface.OnClickListener {
    public final CategoryActivity activity;
    public final EditText input;

    public PasswordDialogListener(CategoryActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (input.getText().toString().equalsIgnoreCase("666666")) {
            activity.loadBriefs();
        }
    }
}
