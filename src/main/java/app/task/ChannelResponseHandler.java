/*
 * Handles the HTTP reply for the channel programme guide. A successful reply with a body is read
 * into a string, parsed by XmlParser.parseProgramGuide, and then EpgCache.lastUpdateTime is set to
 * the current time. Unsuccessful or bodiless replies leave the cache untouched.
 */
package app.task;

import app.data.EpgCache;
import app.data.XmlParser;

import com.zalvolio.iptvgo.activity.ChannelActivity;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.http.HttpRequest;

import java.io.IOException;

public final class ChannelResponseHandler implements HttpRequest.HttpResponseListener {
    public final ChannelActivity activity;

    public ChannelResponseHandler(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Response response) throws IOException {
        ChannelActivity activity = this.activity;
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String y = body.string();
                // The body is read before this check, so if the activity is gone the guide is read
                // but neither parsed nor timestamped.
                if (activity.isDestroyed()) {
                    return;
                }
                XmlParser.parseProgramGuide(y);
                EpgCache.lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
}
