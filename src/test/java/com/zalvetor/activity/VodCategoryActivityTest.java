package com.zalvetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.iptvgo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.FilmBrief;

/** Job 2: a type tile opens the category screen: paged films of "all" and of each filter. */
@RunWith(RobolectricTestRunner.class)
public class VodCategoryActivityTest {

    @Test
    public void pagesFiltersAndOpensAFilm() {
        VodHomeActivity home = (VodHomeActivity) VodSteps.product("Films");
        VodSteps.click(home, "Movies");
        VodCategoryActivity category = (VodCategoryActivity) VodSteps.next(home);
        VodSteps.shows(category, "Silver Road");
        VodSteps.shows(category, "1 / 2");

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
