/*
 * Maps integer codes to names through a CacheTable, and tests whether an index is present, first
 * by comparing with lastIndex and then by searching the indices array.
 */
package app.layout;

import java.util.Arrays;

class CodeTable {
    int[] indices;

    int[] codes;

    private String[] names = null;

    int lastIndex = -1;

    /**
     * This runs only once per instance: codes is cleared at the end, so a later call returns
     * early. Any code at or above the table's count leaves its name null.
     */
    void resolveNames(CacheTable table) {
        if (codes == null)
            return;
        names = new String[codes.length];
        int id = 0;
        id = table.getCount();
        for (int idx = 0; idx < codes.length; idx++) {
            int n = codes[idx];
            if (n < id)
                names[idx] = table.getNameAt(n);
        }
        codes = null;
    }

    boolean containsIndex(int value) {
        if (lastIndex == value)
            return true;
        if (lastIndex < 0)
            return false;
        if (indices != null) {
            if (indices.length == 1)
                return indices[0] == value;
            // binarySearch returns a meaningful result only if indices is sorted in ascending
            // order.
            return Arrays.binarySearch(indices, value) > -1;
        }
        return false;
    }
}
