package app.layout;

/**
 * The page fields of a multiple-consolidation-ranges pivot source being made: the item names of
 * each page field and, for each source range, the item it belongs to in every page field (the
 * same data the binary format's page-item records carry).
 */
interface InputReader {
    /** The item names of each page field; null or empty for none. */
    String[][] getPageItems();

    /** The item index in each page field of source range range (-1: the field's last item). */
    int[] getItemIndexes(int range);
}
