package app.task;

import android.text.TextUtils;

import app.data.Uhd4KItem;

import com.zalvolio.iptvgo.activity.Uhd4KActivity;

import net.http.HttpRequest;

public final class Uhd4KDialogTask implements Runnable {
    public final Uhd4KActivity activity;
    public final Uhd4KItem item;

    public Uhd4KDialogTask(Uhd4KActivity activity, Uhd4KItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The URL is always null here, so the request is never sent.
        if (TextUtils.isEmpty(null) || "null".equalsIgnoreCase(null)) {
            return;
        }
        HttpRequest request = new HttpRequest();
        request.url = null;
        request.requestListener = Uhd4KEmptyCallback.INSTANCE;
        request.responseListener = new Uhd4KResponseHandler(this.activity, this.item);
        request.execute();
    }
}
