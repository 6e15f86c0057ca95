package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs subtitle loading off the main thread; {@link #delegate} posts the results back to it.
 */
public class TaskExecutor {
    private static TaskExecutor instance;

    /**
     * Bound to the main looper, so posted results run on the main thread.
     */
    public final Handler delegate = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads run one at a time in the order queued.
     */
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }
}
