/*
 * Lazily creates one process-wide cached thread pool and runs submitted tasks on it, creating
 * threads as needed and reusing idle ones.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private static ExecutorHolder instance;
    public static ExecutorHolder getInstance() {
        synchronized(ExecutorHolder.class) {
            if(instance == null) {
                instance = new ExecutorHolder();
            }
        }
        return instance;
    }

    private ExecutorService executor;
    private ExecutorHolder() {
        executor = Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        // The Future returned by submit is discarded, so an exception thrown by the task stays
        // inside it and is not reported.
        executor.submit(runnable);
    }
}
