package app.layout2;

/**
 * An owner of run attributes (a run, a paragraph mark, a list label, a form field): the
 * attributes set on it directly, keyed by attribute id, and the value an attribute finally has
 * once the styles and document defaults are taken into account.
 */
interface IndexedStore3
{
    /**
     * Returns the attribute set directly on this owner, or null.
     */
    Object getSlot(int key);

    /**
     * Returns the attribute set directly on this owner as seen with the given revision flags, or
     * null.
     */
    Object getCell(int key, int flags);

    /**
     * Returns the attribute as inherited from the styles and defaults when it is not set directly.
     */
    Object getEntry2(int key);

    void putEntry(int key, Object value);

    void removeEntry(int key);

    void clearEntries();
}
