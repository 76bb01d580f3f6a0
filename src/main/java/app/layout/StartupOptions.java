package app.layout;

/**
 * One cached item of a pivot field: its value (Boolean, Double, String, an error text such as
 * "#N/A", or null for a missing value) and the two flags the item records carry in their extended
 * form (record types 27, 29, 30 ...): primary is written as 2, secondary as 1.
 */
class StartupOptions {

    /** The cached value. */
    Object value;

    boolean primary;

    boolean secondary;

    /** Set by the reader for the field's default item. */
    boolean selected;

    /** Set by the reader for an item the field hides. */
    boolean visible;
}
