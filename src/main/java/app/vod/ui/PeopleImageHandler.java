/*
 * Runs on the given looper and refreshes one people grid item after its picture has loaded. It
 * refreshes only if the activity is alive, the index is still in range, and that item's picture
 * URL still equals the loaded one.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodPeopleGridActivity;

public class PeopleImageHandler extends Handler
{

    /**
     * This is the msg.what value that loaders send; arg1 carries the item index and obj carries
     * the loaded picture URL.
     */
    public static final int IMG_LOADED = 1;

    public PeopleImageHandler(final VodPeopleGridActivity activity, Looper looper)
    {
        super(looper);
        this.activity = activity;
    }

    public final VodPeopleGridActivity activity;

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (activity.isDestroyed())
        {
            // Messages that arrive after the activity is destroyed are dropped without touching
            // the adapter.
            return;
        }
        switch (msg.what)
        {
            case IMG_LOADED:
                int index = msg.arg1;
                String url = (String) msg.obj;
                // The list may have shrunk since the load began, so an out-of-range index is
                // dropped.
                if (index >= activity.items.size())
                {
                    return;
                }
                // Only refresh the item if it still shows the loaded picture
                String url2 = (String) activity.items.get(index).get("pic");
                // If the position now holds a different picture, the stale load is ignored; the
                // item's "pic" must be non-null here.
                if (!url2.equals(url))
                {
                    return;
                }
                activity.adapter.notifyItemChanged(index);
                break;
        }
    }

}
