/*
 * Runs the subclass's execute() once on a private single-thread executor and lets callers block
 * until it ends. start() hands the shared FutureTask to the executor and then shuts the executor
 * down, so later start() calls do nothing. await() waits on that same task and rethrows any
 * failure wrapped in a RuntimeException.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class BackgroundTask
{
    public final synchronized void start()
    {
        if(!executor.isShutdown())
        {
            executor.execute(task);
            executor.shutdown();
        }
    }

    protected abstract void execute();

    public final void await()
    {
        try
        {
            // Blocks until execute() returns or throws; if start() is never called, this waits for
            // as long as no other thread calls it.
            task.get();
        }
        catch(final Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FutureTask<Object>
    task = new FutureTask<Object>(new Callable<Object>()
    {
        @Override
        public final Object call()
        {
            try
            {
                execute();
            }
            catch(final Exception e)
            {
                throw new RuntimeException(e);
            }
            return null;
        }
    });
}
