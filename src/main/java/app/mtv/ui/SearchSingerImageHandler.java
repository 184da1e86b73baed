/*
 * Handler on a given looper that refreshes one cell in the singer search grid. It acts on a
 * message with what 1, which carries the row position in arg1 and the picture address in obj.
 */
package app.mtv.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torranex.activity.MtvSearchSingerActivity;

import java.util.Map;
import java.util.Objects;

public class SearchSingerImageHandler extends Handler {

    public final MtvSearchSingerActivity activity;

    public SearchSingerImageHandler(MtvSearchSingerActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MtvSearchSingerActivity activity = this.activity;
        if (activity.isDestroyed())
            return;
        if (msg.what == 1) {
            int position = msg.arg1;
            String picUrl = (String) msg.obj;
            // Both checks protect against a list replaced by a later search. A position past the
            // end is skipped, and a row whose "pic" differs from the address is not redrawn.
            if (position < activity.singerList.size()) {
                Map item = activity.singerList.get(position);
                if (((String) Objects.requireNonNull(item.get("pic"))).equals(picUrl)) {
                    activity.singerAdapter.notifyItemChanged(position);
                }
            }
        }
    }
}
