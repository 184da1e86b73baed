/*
 * Runnable that toasts the XML parse error string and then finishes the BackplayActivity; a null
 * activity makes requireNonNull throw before anything is shown.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import com.zalvolio.iptvgo.R;
import com.zalvolio.iptvgo.activity.BackplayActivity;

import java.util.Objects;

public final class ParseErrorFinishTask implements Runnable {
    public final BackplayActivity activity;

    @Override
    public final void run() {
        Activity activity = this.activity;
        Objects.requireNonNull(activity);
        AppUtils.showToast(activity, R.string.hint_parsexml_error);
        activity.finish();
    }

    public ParseErrorFinishTask(BackplayActivity activity) {
        this.activity = activity;
    }
}
