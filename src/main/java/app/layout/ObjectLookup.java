package app.layout;

/**
 * Checked casts that give null instead of throwing.
 */
public final class ObjectLookup {

    private ObjectLookup() {
    }

    /**
     * The value as a T, or null when it is null or of another type.
     */
    public static <T> T castOrNull(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
