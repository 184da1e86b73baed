/*
 * Click handler that opens the search screen. It passes on the current product type and database
 * source, plus the vodType and searchScope given when the listener was built.
 */
package app.vod.ui;

import android.content.Intent;
import android.view.View;

import com.zalvetor.activity.VodPeopleGridActivity;
import com.zalvetor.activity.VodSearchActivity;

public final class PeopleGridSearchClickListener implements View.OnClickListener {

  private final VodPeopleGridActivity activity;
  private final String vodType;
  private final String searchScope;

  public PeopleGridSearchClickListener(VodPeopleGridActivity activity, String vodType, String searchScope) {
    this.activity = activity;
    this.vodType = vodType;
    this.searchScope = searchScope;
  }

  @Override public final void onClick(View v) {
    Intent intent = new Intent(activity, VodSearchActivity.class);
    intent.putExtra("PRODUCT_TYPE", activity.productType);
    intent.putExtra("DB_SOURCE", activity.dbSource);
    // DB_SCOPE is fixed at 1 for every search started from the people grid.
    intent.putExtra("DB_SCOPE", 1);
    intent.putExtra("VOD_TYPE", vodType);
    intent.putExtra("SEARCH_SCOPE", searchScope);
    activity.startActivity(intent);
  }
}
