/*
 * Holds a named table's entries and lookup map; getIndex translates an original index through
 * indexes, giving -1 when there is no array or the index is out of range.
 */
package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

class SymbolTable {
    String name;
    String path;
    ArrayList entries;
    HashMap lookup;
    int[] indexes;
    boolean sorted;

    int getIndex(int originalIndex) {
        int[] values;
        if (originalIndex < 0 || (values = this.indexes) == null || originalIndex >= values.length) {
            return -1;
        }
        return values[originalIndex];
    }
}
