package app.core;

/**
 * Appends text to a StringBuilder, leaving out null instead of writing "null".
 */
public final class StringAppender {

    private StringAppender() {
    }

    /** Appends value; a null value adds nothing. */
    public static StringBuilder appendIfNotNull(StringBuilder builder, String value) {
        if (value != null)
            builder.append(value);
        return builder;
    }

    /** Same as {@link #appendIfNotNull(StringBuilder, String)}. */
    public static StringBuilder append(StringBuilder builder, String value) {
        return appendIfNotNull(builder, value);
    }
}
