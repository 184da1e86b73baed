/*
 * Any click, whichever view was clicked, opens the grid activity's go-to-page dialog through
 * showGotoDialog.
 */
package app.vod.ui;

import android.view.View;

import com.zalvetor.activity.BaseGridActivity;

public final class GridClickListener implements View.OnClickListener
{

	public GridClickListener(final BaseGridActivity activity)
	{
		this.activity = activity;
	}

	public final BaseGridActivity activity;

	@Override
	public final void onClick(View v)
	{
		this.activity.showGotoDialog();
	}

}
