/*
 * Maps integer codes to other codes through a BidirectionalMap filled once by the static
 * initializer, mostly from contiguous ranges each shifted by a fixed amount, plus a few single
 * pairs; toUnicode reads the forward direction.
 */
package app.core;

final class EncodingTable {
    
    // maps every code in [from, to] to code - diff
    private static void putRange (int from, int to, int diff) {
        for (int i = from; i<=to; i++) {
            EncodingTable.charMap.put (i, i-diff);
        }
    }
    
    public static int toUnicode (int code) {
        int value = EncodingTable.charMap.forwardValue (code);
        // An Integer.MIN_VALUE lookup result comes back as 0; for example code 65 falls in the
        // first range and gives 65 - 31 = 34.
        return value==-2147483648 ? 0 : value;
    }
    
    private static BidirectionalMap charMap;
    
    static {
        EncodingTable.charMap = new BidirectionalMap();
        putRange (32, 126, 31);
        putRange (161, 175, 65);
        putRange (177, 180, 66);
        putRange (182, 189, 67);
        putRange (191, 191, 68);
        putRange (193, 200, 69);
        putRange (202, 203, 70);
        putRange (205, 208, 71);
        EncodingTable.charMap.put (225, 138);
        EncodingTable.charMap.put (227, 139);
        putRange (232, 235, 92);
        EncodingTable.charMap.put (241, 144);
        EncodingTable.charMap.put (245, 145);
        putRange (248, 251, 102);
    }
}
