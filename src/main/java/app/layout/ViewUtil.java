package app.layout;

/**
 * Memory housekeeping for the renderer.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Bytes in use on the heap; with collect set, a garbage collection runs first.
     */
    public static long getUsedMemory(boolean collect) {
        Runtime rt = Runtime.getRuntime();
        if (collect) {
            System.gc();
        }
        return rt.totalMemory() - rt.freeMemory();
    }

    public static void collectGarbage() {
        System.gc();
    }

    @SuppressWarnings("deprecation")
    public static void runFinalization() {
        System.runFinalization();
    }

    /**
     * Called by close() and dispose() once an object has let go of what it holds. These objects
     * have no finalizers, so there is nothing further to cancel.
     */
    public static void suppressFinalize(Object disposed) {
    }
}
