/*
 * A click moves the grid one page back by handing turnPage a relative offset of -1.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.BaseGridActivity;

public final class GridPrevPageListener implements View.OnClickListener
{

	public GridPrevPageListener(final BaseGridActivity activity)
	{
		this.activity = activity;
	}

	public final BaseGridActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.turnPage(-1);
	}

}
