/*
 * Dialog button handler that reads a page number typed into an EditText and jumps to that page.
 */
package app.vod.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zalvetor.activity.VodCategoryActivity;

import java.util.Objects;

public final class CategoryPageDialogListener implements DialogInterface.OnClickListener {

  private final VodCategoryActivity activity;
  private final EditText pageInput;

  public CategoryPageDialogListener(VodCategoryActivity activity, EditText pageInput) {
    this.activity = activity;
    this.pageInput = pageInput;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    VodCategoryActivity a = activity;
    EditText pageInput = this.pageInput;
    Objects.requireNonNull(a);
    int page;
    try {
      // Empty or non-numeric text throws NumberFormatException, and the method returns with the
      // page unchanged.
      page = Integer.parseInt(pageInput.getText().toString());
    } catch (NumberFormatException e) {
      return;
    }
    // Only pages 1 to pageCount are accepted. turnPage takes a relative offset, so entering 5
    // while on page 2 calls turnPage(3).
    if (page > 0 && page <= a.pageCount) {
      a.turnPage(page - a.currentPage);
    }
  }
}
