/*
 * Click listener that asks the EPG play activity to load category -1 on each click, ignoring which
 * view fired.
 */
package app.task;

import android.view.View;

import com.zalvolio.iptvgo.activity.PlayWithEpgActivity;

public final class PlayEpgClickListener implements View.OnClickListener
{
	public final PlayWithEpgActivity activity;

	@Override
	public final void onClick(View v)
	{
		activity.loadCategory(-1);
	}

	public PlayEpgClickListener(PlayWithEpgActivity activity)
	{
		this.activity = activity;
	}
}
