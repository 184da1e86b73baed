package app.task;

import com.zalvolio.iptvgo.activity.TimeShiftPlayActivity;

/**
 * Shared single instance; the callback discards the string it receives.
 */
public final class NoOpStringCallback implements d.c.a.f_2.b_2
{
	public static final NoOpStringCallback INSTANCE = new NoOpStringCallback();

	@Override
	public final void a(String t)
	{
		int defaultValue = TimeShiftPlayActivity.defaultValue;
	}
}
