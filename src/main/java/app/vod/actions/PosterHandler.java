/*
 * Handler that loads the detail poster with Glide when a what-1 message arrives with a File in
 * obj. Messages after the activity is destroyed are dropped. A file that does not exist leaves the
 * image view unchanged.
 */
package app.vod.actions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.prinolix.activity.DetailActivity;
import com.zalvolio.iptvgo.R;

import java.io.File;

public class PosterHandler extends Handler
{
    public final DetailActivity activity;

    public PosterHandler(DetailActivity context, Looper looper)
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
            final ImageView imageView = activity.findViewById(R.id.iv_poster);
            // obj must be a File, and a null obj throws on the exists() call.
            final File file = (File) msg.obj;
            if (file.exists())
            {
                com.bumptech.glide.Glide.with(imageView.getContext()).load(file).into(imageView);
            }
        }
    }
}
