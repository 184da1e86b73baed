/*
 * Starts an asynchronous EPG request for a 4K channel that has an epg URL. The reply body goes to
 * EpgXmlCallback for this activity and channel, while the string result goes to a listener that
 * ignores it.
 */
package app.task;

import android.text.TextUtils;

import app.data.Channel;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import app.http.HttpRequest;

public final class Uhd4KDialogTask implements Runnable {
    public final Uhd4KActivity activity;
    public final Channel item;

    public Uhd4KDialogTask(Uhd4KActivity activity, Channel item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An empty epg, or the literal text "null" in any letter case, means the channel has no
        // guide, and no request is made.
        if (TextUtils.isEmpty(item.epg) || "null".equalsIgnoreCase(item.epg)) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.url = item.epg;
        request.resultListener = Uhd4KEmptyCallback.INSTANCE;
        request.responseListener = new EpgXmlCallback(this.activity, this.item);
        request.execute();
    }
}
