/*
 * A click opens the same film grid activity as the film button with the same product type,
 * database source and root URL. The one change is CONTENT_TYPE 1 instead of 2.
 */
package app.vod.ui;

import android.content.Intent;
import android.view.View;

import com.zalvetor.activity.VodFilmGridActivity;
import com.zalvetor.activity.VodHomeActivity;

public final class HomeSeriesGridListener implements View.OnClickListener
{

    public HomeSeriesGridListener(final VodHomeActivity activity)
    {
        this.activity = activity;
    }

    public final VodHomeActivity activity;

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(this.activity, VodFilmGridActivity.class);
        intent.putExtra("PRODUCT_TYPE", this.activity.productType);
        intent.putExtra("DB_SOURCE", this.activity.dbSource);
        intent.putExtra("ROOT_URL", this.activity.rootUrl);
        intent.putExtra("CONTENT_TYPE", 1);
        this.activity.startActivity(intent);
    }

}
