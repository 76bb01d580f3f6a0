/*
 * Holds two cell styles together with a lookup map, passed around as one value.
 */
package app.layout;

import java.util.HashMap;

class PairBundle {
    CellStyle2 first;
    HashMap lookup;
    CellStyle2 second;

    PairBundle(CellStyle2 first, HashMap lookup, CellStyle2 second) {
        this.first = first;
        this.lookup = lookup;
        this.second = second;
    }
}
