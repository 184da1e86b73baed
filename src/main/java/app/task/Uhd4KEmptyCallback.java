/*
 * Shared result listener that does nothing with the string it receives; Uhd4KDialogTask sets it
 * for EPG requests.
 */
package app.task;

import app.http.HttpRequest;

public final class Uhd4KEmptyCallback implements HttpRequest.HttpRequestListener {
    public static final Uhd4KEmptyCallback INSTANCE = new Uhd4KEmptyCallback();

    @Override
    public final void onResult(String str) {
    }
}
