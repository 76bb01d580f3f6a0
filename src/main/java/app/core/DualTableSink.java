package app.core;

/**
 * Each reported value is stored as both key and value, so the two tables act as sets of values
 * seen.
 */
final class DualTableSink implements CharStringCallbacks {
    private Result handler;
    private IntIntHashMap firstTable;
    private IntIntHashMap secondTable;

    public DualTableSink(IntIntHashMap firstTable, IntIntHashMap secondTable) {
        this.firstTable = firstTable;
        this.secondTable = secondTable;
    }

    @Override // app.core.CharStringCallbacks
    public final void onSecondValue(int i) {
        this.secondTable.put(i, i);
    }

    @Override // app.core.CharStringCallbacks
    public final PathBuilder2 currentPath() {
        // No path is built here, so callers always get null.
        return null;
    }

    @Override // app.core.CharStringCallbacks
    public final void onFirstValue(int i) {
        this.firstTable.put(i, i);
    }

    @Override // app.core.CharStringCallbacks
    public final void onFinish() {
    }

    @Override // app.core.CharStringCallbacks
    public final void setResult(Result result) {
        this.handler = result;
    }

    /**
     * Null until setResult has been called; check hasHandler first.
     */
    public final Result getHandler() {
        return this.handler;
    }

    public final boolean hasHandler() {
        return this.handler != null;
    }
}
