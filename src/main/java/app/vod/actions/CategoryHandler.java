/*
 * Handler on the given looper that refreshes one category grid item when its poster is ready. A
 * what-1 message carries the item position in arg1 and the poster path in obj. Messages are
 * ignored once the activity is destroyed.
 */
package app.vod.actions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinolix.activity.CategoryActivity;

public class CategoryHandler extends Handler
{
    public final CategoryActivity activity;

    public CategoryHandler(CategoryActivity context, Looper looper)
    {
        super(looper);
        activity = context;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (activity.isDestroyed()) return;
        final int what = msg.what;
        if (what == 1)
        {
            final int position = msg.arg1;
            final String path = (String) msg.obj;
            // Skip messages for items that have been replaced in the meantime
            if (position < activity.briefs.size())
            {
                // Comparing posterName with the path drops a message for a slot that now holds a
                // different brief. For example, after a page change, position 3 may show another
                // title.
                if (activity.briefs.get(position).posterName.equals(path))
                {
                    activity.briefAdapter.notifyItemChanged(position);
                }
            }
        }
    }
}
