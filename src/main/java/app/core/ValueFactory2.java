package app.core;

/**
 * Creates and recognises the values of one kind of format item: builders to make new values, the
 * value for a name, the default (root) value and whether a value is empty.
 */
public interface ValueFactory2 extends ObjectTable {
    /**
     * A builder with room for the given number of entries.
     */
    ContentBuilder getByIndex(int capacity);

    /**
     * The value the name stands for.
     */
    ItemList3 findByName(String name);

    /**
     * An empty builder.
     */
    ContentBuilder getDefault();

    /**
     * Whether the value is empty (or null).
     */
    boolean contains(ItemList3 item);

    /**
     * The default value.
     */
    ItemList3 getRoot();

    /**
     * A builder starting from the value.
     */
    ContentBuilder getFor(ItemList3 item);
}
