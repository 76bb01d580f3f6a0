package app.layout2;

/**
 Helper class which checks if an operation was requested to stop.
 */
@Deprecated
final class InterruptChecker {
    /**
     A helper method which checks current thread interrupted flag and throws an exception if it was set.
     */
    static void check() {
        // If current thread was interrupted, exit immediately.
        if (Thread.interrupted()) {
            // Thread.interrupted() has already cleared the flag. The checked exception is wrapped
            // so callers need no throws clause.
            throw new RuntimeException(new InterruptedException("DocCore has been interrupted by a user request."));
        }
    }
}
