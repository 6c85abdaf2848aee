package executor;

import java.util.concurrent.Executor;

/**
 * An Executor implementation that runs tasks directly on the calling thread.
 *
 * <p>This executor executes the given command immediately and synchronously in
 * the calling thread.
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor instance = new DirectExecutor();

    @Override
    public void execute(Runnable command) {
        // The command runs on the caller's thread, so any exception it throws reaches the caller
        // of execute.
        command.run();
    }

}
