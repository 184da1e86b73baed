/*
 * Handles the confirm button of the go-to-page dialog. It turns the typed number into the relative
 * page offset that turnPage expects.
 */
package app.vod.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zalvetor.activity.BaseGridActivity;

public final class PageJumpListener implements DialogInterface.OnClickListener
{
    public PageJumpListener(final BaseGridActivity activity, final EditText pageInput)
    {
        this.activity = activity;
        this.pageInput = pageInput;
    }

    public final BaseGridActivity activity;

    public final EditText pageInput;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        int page;
        try
        {
            // Empty or non-numeric input closes the dialog without moving.
            page = Integer.parseInt(this.pageInput.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return;
        }
        // Only pages 1 through pageCount are accepted; for example, 0 or pageCount + 1 are
        // ignored.
        if (page <= 0 || page > this.activity.pageCount)
        {
            return;
        }
        // With currentPage 3 and input 7 this calls turnPage(4); typing the current page gives
        // offset 0.
        this.activity.turnPage(page - this.activity.currentPage);
    }

}
