/*
 * Reads one long from the reader when read() runs and keeps it for getValue, which returns 0
 * before that.
 */
package app.core;

final class CachedValueHolder extends ValueNode {

    private long cachedValue;

    @Override
    protected final void read() {
        cachedValue = getReader().readLong();
    }

    public final long getValue() {
        return cachedValue;
    }
}
