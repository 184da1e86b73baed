/*
 * The first title of each of the two category pages is opened and its first episode started, which
 * is enough to create two records. The records screen then opens a title and, through its MENU
 * dialog, deletes one record with the positive button and the rest with the negative one.
 */
package com.prinolix;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prinolix.activity.CategoryActivity;
import com.prinolix.activity.DetailActivity;
import com.prinolix.activity.PlayActivity;
import com.prinolix.activity.RecordActivity;
import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /** Playing records the title; the records screen lists it, opens it and deletes one or all. */
    @Test
    public void recordsPlayedTitles() {
        CategoryActivity category = Vod.open();
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                // A positive velocity flings down to page 2; the wait ends once that page's first
                // title is in the list.
                category.briefList.fling(0, 5000);
                Vod.until(() -> category.briefs.get(0).name.equals("Red Desert"));
            }
            Vod.click(category, category.briefList, 0, R.id.vg_name);
            DetailActivity detail = (DetailActivity) Vod.next(category);
            Vod.until(() -> detail.playItem != null);
            Vod.click(detail, detail.episodeList, 0, R.id.tv_content);
            // The player screen is never built here, so both records must exist once the detail
            // screen has asked to start it.
            assertEquals(PlayActivity.class.getName(), Vod.started(detail).getComponent().getClassName());
        }

        category.findViewById(R.id.vg_record).performClick();
        RecordActivity records = (RecordActivity) Vod.next(category);
        assertEquals(2, records.records.size());
        Vod.click(records, records.findViewById(R.id.rv_record), 0, R.id.vg_name);
        assertEquals(DetailActivity.class.getName(), Vod.started(records).getComponent().getClassName());

        Vod.key(records, KeyEvent.KEYCODE_MENU);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Vod.run(50);
        assertEquals(1, records.records.size());
        Vod.key(records, KeyEvent.KEYCODE_MENU);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Vod.run(50);
        assertTrue(records.records.isEmpty());
        assertEquals(View.VISIBLE, records.findViewById(R.id.tv_hint_no_item).getVisibility());
    }
}
