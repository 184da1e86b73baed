/*
 * Both tests start from the VOD category screen via Vod.open and wait on asynchronous work with
 * Vod.until instead of asserting at once. The first pages the first category by DOWN and back by
 * fling, checking the page label, the downloaded poster and the rows stored per page. The second
 * checks that the category at position 2 stays empty after a wrong password and fills after the
 * right one.
 */
package com.prinolix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.prinolix.activity.CategoryActivity;
import com.zalvolio.iptvgo.R;

import app.cache.AppState;
import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Categories, the first one's page 1 with its poster, DOWN to page 2, a fling back to page 1. */
    @Test
    public void browsesCategoryPages() {
        CategoryActivity activity = Vod.open();
        assertTrue(Device.texts(activity).containsAll(java.util.Arrays.asList("Movies", "Series", "Private")));
        assertEquals("Blue Harbour", activity.briefs.get(0).name);
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.tv_page)).getText().toString());
        // Posters arrive asynchronously, so the test waits for the file under filesDir rather than
        // checking it at once.
        Vod.until(() -> new File(activity.getFilesDir(), "movie/m001/m001.jpg").exists());

        // Device.show lays the screen out so the row's view holder exists; focus must sit on a row
        // for DOWN to turn the page.
        Device.show(activity);
        activity.briefList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vg_name).requestFocus();
        assertTrue(Vod.key(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        Vod.until(() -> activity.briefs.get(0).name.equals("Red Desert"));
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.tv_page)).getText().toString());

        // Two rows for category 'movie' means both fetched pages were stored, one row per page.
        Cursor cursor = AppState.database.getReadableDatabase().rawQuery("select page from movie where category = 'movie'", null);
        assertEquals(2, cursor.getCount());
        cursor.close();

        // A negative velocity flings back up, and the check follows without any wait, so page 1
        // must be back in the list as soon as the fling call returns.
        activity.briefList.fling(0, -5000);
        assertEquals("Blue Harbour", activity.briefs.get(0).name);
    }

    /** The "cr" category asks the password; a wrong one shows nothing, 666666 opens it; only it keeps DOWN. */
    @Test
    public void lockedCategoryNeedsPassword() {
        CategoryActivity activity = Vod.open();
        // Each 600 ms run lets the password dialog open or the category load before the next step.
        Vod.click(activity, activity.categoryList, 2, R.id.tv_content);
        Vod.run(600);
        answer("123456");
        Vod.run(600);
        assertTrue(activity.briefs.isEmpty());

        // Moving to position 1 and back to the locked category makes the dialog ask again, this
        // time for the right password.
        Vod.click(activity, activity.categoryList, 1, R.id.tv_content);
        Vod.run(600);
        Vod.click(activity, activity.categoryList, 2, R.id.tv_content);
        Vod.run(600);
        answer("666666");
        Vod.until(() -> !activity.briefs.isEmpty());
        assertEquals("Late Show", activity.briefs.get(0).name);

        // the last category keeps DOWN; moved up from it, DOWN goes down the list again at once
        assertTrue(Vod.key(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        // DOWN on the first category must not be consumed, unlike on the last one.
        activity.categoryList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content).requestFocus();
        assertFalse("DOWN kept on a category above the last", Vod.key(activity, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /**
     * Fills the newest dialog's password field and presses its positive button.
     */
    private static void answer(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
