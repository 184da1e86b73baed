package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.FilmBrief;

/** A type tile opens the category screen: paged films of "all" and of each filter; UP leaves page 1's grid. */
@RunWith(RobolectricTestRunner.class)
public class VodCategoryActivityTest {

    @Test
    public void pagesFiltersAndOpensAFilm() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        VodSteps.shows(category, "Silver Road");
        VodSteps.shows(category, "1 / 2");

        // page 1: UP on the grid's top row is left to the window, whose focus search moves up to the filter bar / tabs
        VodSteps.shows(category, "Genre");
        VodSteps.press(category, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(category.contentView.hasFocus() && category.contentAdapter.focusedPosition < 4);
        VodSteps.press(category, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue("focus did not move up from the grid", ((View) category.findViewById(R.id.rv_category).getParent()).hasFocus());

        // next page, then back to page 1 through the go-to-page dialog (MENU)
        category.findViewById(R.id.vg_right).performClick();
        VodSteps.shows(category, "Fast River");
        category.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VodSteps.shows(category, "Quiet Lake");

        // two filter categories show the filter bar; a filter shows its own films, "all" the first list
        VodSteps.shows(category, "Genre");
        category.findViewById(R.id.vg_next_filter).performClick();
        VodSteps.shows(category, "2025");
        category.findViewById(R.id.vg_pre_filter).performClick();
        VodSteps.click(category, "Action");
        VodSteps.shows(category, "Fast River");
        assertEquals(2, category.contentItems.size());
        VodSteps.click(category, "All");
        VodSteps.shows(category, "Quiet Lake");

        VodSteps.click(category, "Silver Road");
        Activity detail = VodSteps.next(category);
        assertTrue(detail instanceof VodFilmDetailActivity);
        FilmBrief brief = (FilmBrief) detail.getIntent().getSerializableExtra("FILM_BRIEF_MAP");
        assertEquals("hm1", brief.map.get("filmid"));
    }
}
