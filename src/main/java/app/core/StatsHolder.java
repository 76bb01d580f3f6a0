/*
 * On init, reads a float matrix and then an int count from the context; before init, getTable
 * returns null and getCount returns 0.
 */
package app.core;

final class StatsHolder extends AbstractLoader {
    private FloatMatrix table;
    private int count;

    @Override
    protected final void init() {
        this.table = this.getContext().readMatrix();
        this.count = this.getContext().readInt();
    }

    public final int getCount() {
        return this.count;
    }

    public final FloatMatrix getTable() {
        return this.table;
    }
}
