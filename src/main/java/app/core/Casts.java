package app.core;

/**
 * Casts by class object. Every form gives null for a value of another type (the cast forms too:
 * they stand for "as" casts). Null always passes through as null.
 */
public final class Casts
{
    private Casts()
    {
    }

    /**
     * value as type, or null when it is of another type: the "as" cast the translated code means
     * by it (most callers test the result for null, e.g. Document.loadInternal, Span.getTableContext),
     * the same as {@link #tryCast(Object, Class)}.
     */
    public static <T> T cast(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #cast(Object, Class)}. */
    public static <T> T castTo(Object value, Class<T> type)
    {
        return cast(value, type);
    }

    /** Gives value as type, or null when it is null or of another type. */
    public static <T> T tryCast(Object value, Class<T> type)
    {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T castOrNull(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T as(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T safeCast(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T instanceOrNull(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T asType(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T castIfInstance(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T asInstance(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }

    /** Same as {@link #tryCast(Object, Class)}. */
    public static <T> T asOrNull(Object value, Class<T> type)
    {
        return tryCast(value, type);
    }
}
