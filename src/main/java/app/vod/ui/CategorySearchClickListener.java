/*
 * Click handler that opens VodSearchActivity, scoped to the category screen's product type, source
 * and VOD type, with the keyword captured when the listener was built.
 */
package app.vod.ui;

import android.content.Intent;
import android.view.View;

import com.zalvetor.activity.VodCategoryActivity;
import com.zalvetor.activity.VodSearchActivity;

public final class CategorySearchClickListener implements View.OnClickListener {
    public final VodCategoryActivity activity;
    public final String keyword;

    public CategorySearchClickListener(VodCategoryActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, VodSearchActivity.class);
        intent.putExtra("PRODUCT_TYPE", activity.productType);
        intent.putExtra("DB_SOURCE", activity.dbSource);
        // DB_SCOPE is fixed at 2 for every search started here. SEARCH_SCOPE carries the
        // constructor's keyword unchanged.
        intent.putExtra("DB_SCOPE", 2);
        intent.putExtra("VOD_TYPE", activity.vodType);
        intent.putExtra("SEARCH_SCOPE", keyword);
        activity.startActivity(intent);
    }
}
