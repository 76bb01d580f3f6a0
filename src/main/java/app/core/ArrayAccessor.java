package app.core;

/**
 * A single mutable slot, used to hand a value back from a method alongside its return value.
 */
public final class ArrayAccessor<T>
{
    private T value;

    public ArrayAccessor(T value)
    {
        this.value = value;
    }

    public T get()
    {
        return value;
    }

    /** Same as {@link #get()}. */
    public T getValue()
    {
        return value;
    }

    public void set(T value)
    {
        this.value = value;
    }

    /** Stores value in the slot, replacing what it held; same as {@link #set(Object)}. */
    public void add(T value)
    {
        this.value = value;
    }
}
