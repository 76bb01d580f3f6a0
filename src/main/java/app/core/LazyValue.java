package app.core;

public abstract class LazyValue<T> {

    private T value;

    // Creates the value on first access and caches it afterwards.
    public final T get() {
        T v = this.value;
        if (v != null) {
            return v;
        }
        return this.value = create();
    }

    protected abstract T create();
}
