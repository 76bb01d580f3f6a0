/*
 * Width table backed by one shared two-way map between single-byte codes and a private-use block.
 */
package app.core;

final class SymbolCharMap extends WidthTable {
    private static IntIntHashMap map = new IntIntHashMap();

    // Maps codes 32..255 to U+F020..U+F0FF and back.
    static {
        for (int i = 32; i <= 255; i++) {
            // 61440 is 0xF000, so code 65 maps to 61505 and 61505 maps back to 65.
            int codePoint = 61440 + i;
            SymbolCharMap.map.add(i, codePoint);
            SymbolCharMap.map.add(codePoint, i);
        }
    }

    public SymbolCharMap() {
        super(map);
    }

}
