/*
 * Runs on the given looper and refreshes one item of the search results after its picture loads.
 * The msg.what code chooses between the people list and the film list. Each branch checks that the
 * activity is alive, that the index is still in range for that list, and that the item's "pic"
 * still equals the loaded URL, before notifying the matching adapter. Any other code is ignored.
 */
package app.vod.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvetor.activity.VodSearchResultActivity;

public class SearchImageHandler extends Handler
{

    /**
     * Senders put the item index in arg1 and the loaded picture URL in obj for both codes.
     */
    public static final int PEOPLE_IMG_LOADED = 1, FILM_IMG_LOADED = 2;

    public SearchImageHandler(final VodSearchResultActivity activity, Looper looper)
    {
        super(looper);
        this.activity = activity;
    }

    public final VodSearchResultActivity activity;

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (activity.isDestroyed())
        {
            // Late messages after destruction are dropped for both lists.
            return;
        }
        int index;
        String url;
        String url2;
        switch (msg.what)
        {
            case PEOPLE_IMG_LOADED:
                index = msg.arg1;
                url = (String) msg.obj;
                // The index is checked against peopleList only; a film index is never checked
                // against this list.
                if (index >= activity.peopleList.size())
                {
                    return;
                }
                url2 = (String) activity.peopleList.get(index).get("pic");
                // A mismatch means the slot now shows another picture, so the stale load does not
                // redraw it.
                if (!url2.equals(url))
                {
                    return;
                }
                activity.peopleAdapter.notifyItemChanged(index);
                break;
            // Same checks as above, applied to filmList and filmAdapter.
            case FILM_IMG_LOADED:
                index = msg.arg1;
                url = (String) msg.obj;
                if (index >= activity.filmList.size())
                {
                    return;
                }
                url2 = (String) activity.filmList.get(index).get("pic");
                if (!url2.equals(url))
                {
                    return;
                }
                activity.filmAdapter.notifyItemChanged(index);
                break;
        }
    }

}
