/*
 * Holds a display label, a numeric code and an Intent in public final fields set once by the
 * constructor.
 */
package app.vod.nav;

import android.content.Intent;

public class IntentEntry
{

	public final String	label;
	public final int	code;

	public final Intent intent;

	public IntentEntry(int type, String label, int code, Intent intent)
	{
		this.label = label;
		this.code = code;
		this.intent = intent;
	}

}
