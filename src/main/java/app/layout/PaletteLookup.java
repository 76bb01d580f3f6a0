package app.layout;

import app.core.Color2;

/**
 * The colour scheme of the document's theme, as a colour of type 4 (a theme colour) indexes it:
 * 0 light 1 (background 1), 1 dark 1 (text 1), 2 light 2, 3 dark 2, 4 to 9 accent 1 to 6,
 * 10 hyperlink and 11 followed hyperlink. It starts as the default Office theme; a theme part read
 * with the document replaces the entries.
 */
class PaletteLookup {

    /** The scheme colours as 0xRRGGBB, in theme index order. */
    private final int[] colors = {
            0xFFFFFF, 0x000000, 0xE7E6E6, 0x44546A,
            0x4472C4, 0xED7D31, 0xA5A5A5, 0xFFC000, 0x5B9BD5, 0x70AD47,
            0x0563C1, 0x954F72 };

    /** The number of scheme colours. */
    int getCount() {
        return this.colors.length;
    }

    /**
     * The opaque scheme colour at index; black for an index outside the scheme (such as 12, the
     * placeholder colour a shape style fills in).
     */
    Color2 colorAt(int index) {
        if (index >= 0 && index < this.colors.length) {
            return new Color2(0xFF000000 | this.colors[index]);
        }
        return new Color2(0xFF000000);
    }

    /** Replaces the scheme colour at index (its alpha is dropped); indexes outside the scheme are ignored. */
    void setColor(int index, Color2 color) {
        if (index >= 0 && index < this.colors.length) {
            this.colors[index] = color.getArgb() & 0xFFFFFF;
        }
    }
}
