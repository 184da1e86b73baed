package app.task;

import net.http.HttpRequest;

public final class Uhd4KEmptyCallback implements HttpRequest.HttpRequestListener {
    public static final Uhd4KEmptyCallback INSTANCE = new Uhd4KEmptyCallback();

    @Override
    public final void onFailure(String str) {
    }
}
