package app.layout;

/**
 * Binary searches over the sorted sources of the cell store that start near a hint: the position
 * found by the previous search, so that walks over neighbouring keys stay cheap. A miss answers
 * -insertionPoint - 1, as IndexSource does.
 */
final class ArrayOps {

    private ArrayOps() {
    }

    /**
     * The slot of accessor holding the row numbered row, slots 0 to getRowCount() - 1 being sorted
     * by getRowStartColumn; hint is a slot to test first (out of range or negative: none).
     */
    static int binarySearch(CellsAccessor accessor, int row, int hint) {
        int low = 0;
        int high = accessor.getRowCount() - 1;
        if (hint >= low && hint <= high) {
            int key = accessor.getRowStartColumn(hint);
            if (key == row) {
                return hint;
            }
            if (key < row) {
                low = hint + 1;
                // The next slot up is the usual next hit of a walk.
                if (low <= high) {
                    key = accessor.getRowStartColumn(low);
                    if (key == row) {
                        return low;
                    }
                    if (key > row) {
                        return -low - 1;
                    }
                    low++;
                }
            } else {
                high = hint - 1;
            }
        }
        while (low <= high) {
            int middle = (low + high) >>> 1;
            int key = accessor.getRowStartColumn(middle);
            if (key < row) {
                low = middle + 1;
            } else if (key > row) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return -low - 1;
    }
    /**
     * The index of the entry of list whose key (keyOf) is key, the entries being sorted by it;
     * hint is an index to test first (negative: none). A miss answers -insertionPoint - 1.
     */
    static int search(IndexedListBase list, int key, int hint) {
        int low = 0;
        int high = list.size() - 1;
        if (hint >= low && hint <= high) {
            int found = list.keyOf(hint);
            if (found == key) {
                return hint;
            }
            if (found < key) {
                low = hint + 1;
            } else {
                high = hint - 1;
            }
        }
        while (low <= high) {
            int middle = (low + high) >>> 1;
            int found = list.keyOf(middle);
            if (found < key) {
                low = middle + 1;
            } else if (found > key) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return -low - 1;
    }
}
