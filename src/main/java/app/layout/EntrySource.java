package app.layout;

/**
 * A list of legend entries (SeriesEntry) that makes its entries on request: createItem appends a
 * new entry for the series at index, get hands out the entry at a position (OrderedItemList, the
 * legend entries of a chart view).
 */
interface EntrySource {
    /** Makes and appends the entry of series index. */
    SetValue createItem(int index);

    /** The entry at position index, or null past the end. */
    Object get(int index);
}
