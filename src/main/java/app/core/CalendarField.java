package app.core;

/**
 * The replacement text a decoder fallback ({@link FieldDescriptor}) offers for bytes the encoding
 * cannot read. consume() is asked first; when it returns true, next() hands out the replacement
 * characters while remaining() is above 0. false drops the bytes.
 */
public abstract class CalendarField {

    /** Prepares the replacement for the bytes just rejected; false to drop them. */
    public abstract boolean consume();

    /** The next replacement character, or '\0' when none is left. */
    public abstract char next();

    /** The number of replacement characters not yet handed out. */
    public abstract int remaining();
}
