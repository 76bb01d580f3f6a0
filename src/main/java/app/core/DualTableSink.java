/*
 * Collects the subroutine indices reported by a charstring walk into two caller-supplied tables.
 * Global indices go to the first table and local indices to the second. Each index is stored as
 * both key and value, so a table works as a set of the indices seen. The sink also keeps the last
 * result it was given.
 */
package app.core;

final class DualTableSink implements CharStringCallbacks {
    private CharStringResult handler;
    private IntIntHashMap firstTable;
    private IntIntHashMap secondTable;

    /**
     * The tables are shared with the caller, which reads the collected indices from them after the
     * walk.
     */
    public DualTableSink(IntIntHashMap firstTable, IntIntHashMap secondTable) {
        this.firstTable = firstTable;
        this.secondTable = secondTable;
    }

    @Override // app.core.CharStringCallbacks
    public final void onLocalSubr(int i) {
        this.secondTable.put(i, i);
    }

    @Override // app.core.CharStringCallbacks
    public final PathBuilder2 getState() {
        return null;
    }

    @Override // app.core.CharStringCallbacks
    public final void onGlobalSubr(int i) {
        this.firstTable.put(i, i);
    }

    @Override // app.core.CharStringCallbacks
    public final void onEnd() {
    }

    @Override // app.core.CharStringCallbacks
    public final void applyResult(CharStringResult result) {
        this.handler = result;
    }

    public final CharStringResult getHandler() {
        return this.handler;
    }

    public final boolean hasHandler() {
        return this.handler != null;
    }
}
