/*
 * Lazily creates one worker thread per instance, so queued runnables run one after another in
 * submission order.
 */
package naveen.photocompressconvert.imageresizer.loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadExecutor {
    protected ExecutorService executor;

    protected ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * shutdown lets queued tasks finish; the next execute starts a fresh executor.
     */
    public void abort() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
