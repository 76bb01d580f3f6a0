package app.core;

final class CachedLongValue extends ValueNode {

    @Override
    protected final void read() {
        this.lastValue = this.getReader().readLong();
        return;
    }

    /**
     * Returns the value read by the last read, or 0 before any load.
     */
    public final long getValue() {
        return this.lastValue;
    }

    private long lastValue;

}
