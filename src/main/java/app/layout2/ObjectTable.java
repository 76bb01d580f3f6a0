package app.layout2;

/**
 * A table of objects addressed by index.
 */
interface ObjectTable {

    /**
     * Sets the entry at the given index.
     *
     * @param index The index of the entry.
     * @param entry The value of the entry.
     */
    void setItem(int index, Object entry);

    /**
     * Returns an entry for the specified index.
     *
     * @param index The index of the entry.
     * @return the entry for the specified index.
     */
    Object getEntry(int index);

    /**
     * Returns the entry of the table at the specified index.
     *
     * @param index The index of the entry to retrieve.
     * @return The entry at the given index.
     * @see #getRaw(int)
     */
    Object getItem(int index);

    /**
     * Returns the raw entry of the table at the index specified.
     *
     * @param index The index of the entry.
     * @return the raw entry of the table at the index specified.
     * @see #getItem(int)
     */
    Object getRaw(int index);

    /**
     * Clears the table.
     */
    void clear();
}
