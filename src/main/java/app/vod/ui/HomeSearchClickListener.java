/*
 * A click opens the search screen and passes only the home activity's product type and database
 * source. No root URL, content type or vod type goes with it.
 */
package app.vod.ui;

import android.content.Intent;
import android.view.View;

import com.zalvetor.activity.VodHomeActivity;
import com.zalvetor.activity.VodSearchActivity;

public final class HomeSearchClickListener implements View.OnClickListener
{

    public HomeSearchClickListener(final VodHomeActivity activity)
    {
        this.activity = activity;
    }

    public final VodHomeActivity activity;

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(this.activity, VodSearchActivity.class);
        intent.putExtra("PRODUCT_TYPE", this.activity.productType);
        intent.putExtra("DB_SOURCE", this.activity.dbSource);
        this.activity.startActivity(intent);
    }

}
