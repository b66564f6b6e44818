/*
 * Holds one lazily created, process-wide set of executors: a single-thread executor for disk work,
 * a three-thread pool, and one that posts work to the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile AppExecutors instance;
    private final Executor ioExecutor;
    private final Executor mainExecutor;
    private final Executor networkExecutor;

    public static AppExecutors getInstance() {
        // The unlocked check is the fast path; the second check inside the lock stops two racing
        // threads from each creating an instance.
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    private AppExecutors() {
        // The single thread runs I/O tasks one at a time in submission order.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    private AppExecutors(Executor ioExecutor, Executor networkExecutor, Executor mainExecutor) {
        this.ioExecutor = ioExecutor;
        this.networkExecutor = networkExecutor;
        this.mainExecutor = mainExecutor;
    }

    public Executor getIoExecutor() {
        return ioExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main Looper, so posted commands run on the UI thread whichever thread calls
         * execute.
         */
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
