/*
 * Holds the ScaleTransform that the reader's readRect returns when read runs; getCache returns
 * null before that.
 */
package app.core;

final class CacheHolder extends ValueNode
{
    private ScaleTransform cache;

    @Override
    protected final void read() {
        this.cache = this.getReader().readRect();
    }

    public final ScaleTransform getCache() {
        return this.cache;
    }
}
