package app.core;

final class CacheHolder extends ValueNode
{
    private ScaleTransform cache;

    @Override
    protected final void onLoad() {
        this.cache = this.getSource().createTransform();
    }

    public final ScaleTransform getCache() {
        return this.cache;
    }
}
