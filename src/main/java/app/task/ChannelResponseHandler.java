package app.task;

import app.data.EpgCache;
import app.data.XmlParser;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import h.b0;
import h.d0;

import net.http.HttpRequest;

public final class ChannelResponseHandler implements HttpRequest.HttpResponseListener {
    public final ChannelActivity activity;

    public ChannelResponseHandler(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(b0 response) {
        ChannelActivity activity = this.activity;
        if (response.B()) {
            d0 body = response.i;
            if (body != null) {
                String y = body.C();
                if (activity.isDestroyed()) {
                    return;
                }
                XmlParser.parseProgramGuide(y);
                EpgCache.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
