package app.iptv.core.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor the time-shift screen hands to its HTTP requests.
 */
public final class TimeShiftDefaults implements Executor {

    public static final TimeShiftDefaults INSTANCE = new TimeShiftDefaults();

    private final ExecutorService service = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
