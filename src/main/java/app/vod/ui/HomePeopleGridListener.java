/*
 * A click opens the people grid with the product type, database source and CONTENT_TYPE 1. Unlike
 * the tab listener's people launch, it sends no talent type, people URL, vod type or title.
 */
package app.vod.ui;

import android.content.Intent;
import android.view.View;

import com.zalvetor.activity.VodHomeActivity;
import com.zalvetor.activity.VodPeopleGridActivity;

public final class HomePeopleGridListener implements View.OnClickListener
{

    public HomePeopleGridListener(final VodHomeActivity activity)
    {
        this.activity = activity;
    }

    public final VodHomeActivity activity;

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(this.activity, VodPeopleGridActivity.class);
        intent.putExtra("PRODUCT_TYPE", this.activity.productType);
        intent.putExtra("DB_SOURCE", this.activity.dbSource);
        intent.putExtra("CONTENT_TYPE", 1);
        this.activity.startActivity(intent);
    }

}
