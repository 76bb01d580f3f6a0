package app.core;

/**
 * Checked downcasts that report the expected and actual types when a value does not fit.
 */
public final class TypeCast {
    private TypeCast() {
    }

    /**
     * Returns value as type; null passes through. A value of another type raises a
     * TypeCastFailure naming both types.
     */
    public static <T> T asType(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        throw new TypeCastFailure("Cannot cast " + value.getClass().getName() + " to " + type.getName());
    }
}
