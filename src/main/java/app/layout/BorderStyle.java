package app.layout;

/**
 * Converts the cell alignment of the binary formats (the 3-bit horizontal and vertical
 * alignment fields of an XF, a DXF alignment block or an XFProp) to the alignment codes
 * CellStyle2 keeps, and back.
 *
 * Horizontal: 0 general (1792), 1 left (257), 2 center (1802), 3 right (259), 4 fill (260),
 * 5 justify (1821), 6 center across selection (1286), 7 distributed (807).
 * Vertical: 0 top (512), 1 center (1802), 2 bottom (528), 3 justify (1821), 4 distributed (807).
 */
final class BorderStyle {

    /** CellStyle2's code for the fill alignment (repeat the text across the cell). */
    static final int FILL = 260;

    private static final int[] HORIZONTAL = { 1792, 257, 1802, 259, FILL, 1821, 1286, 807 };

    private static final int[] VERTICAL = { 512, 1802, 528, 1821, 807 };

    private BorderStyle() {
    }

    /**
     * The CellStyle2 alignment code of a binary alignment field. Unknown horizontal values give
     * general (1792), unknown vertical values bottom (528), the defaults of a style.
     */
    static int fromCode(int code, boolean vertical) {
        int[] table = vertical ? VERTICAL : HORIZONTAL;
        if (code < 0 || code >= table.length) {
            return vertical ? 528 : 1792;
        }
        return table[code];
    }

    /**
     * The binary alignment field of a CellStyle2 alignment code. Codes without a binary form give
     * general (0) for horizontal and bottom (2) for vertical alignment.
     */
    static int encode(int alignment, boolean vertical) {
        int[] table = vertical ? VERTICAL : HORIZONTAL;
        for (int i = 0; i < table.length; i++) {
            if (table[i] == alignment) {
                return i;
            }
        }
        return vertical ? 2 : 0;
    }
}
