/*
 * A click moves the grid one page forward by handing turnPage a relative offset of 1.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.BaseGridActivity;

public final class GridNextPageListener implements View.OnClickListener
{

	public GridNextPageListener(final BaseGridActivity activity)
	{
		this.activity = activity;
	}

	public final BaseGridActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.turnPage(1);
	}

}
