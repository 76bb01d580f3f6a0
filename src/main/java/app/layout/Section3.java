package app.layout;

import app.core.Color2;

/**
 * A colour palette of a sheet view's tool pane (ImageChartBuilder.getToolPane: the left pane and
 * the right pane): the 64 BIFF palette colours by index, starting as the default palette, whose
 * entries from 8 on a chart palette replaces (setColors).
 */
class Section3 {

    private final Object owner;

    /** Whether this is the right pane's palette. */
    private final boolean right;

    private final WorkbookPalette palette = new WorkbookPalette();

    Section3(Object owner, boolean right) {
        this.owner = owner;
        this.right = right;
    }

    /** The colour at a palette index. */
    Color2 getColor(int index) {
        return this.palette.getColor(index);
    }

    /** The palette entry at index (the same colour getColor gives). */
    Color2 getEntry(int index) {
        return this.getColor(index);
    }

    /**
     * Takes colors as the palette's replaceable entries, from index 8 on; colours past the end of
     * the palette are left out.
     */
    void setColors(Color2[] colors, boolean right) {
        if (colors == null) {
            return;
        }
        for (int i = 0; i < colors.length && 8 + i < this.palette.colors.length; i++) {
            if (colors[i] != null) {
                this.palette.colors[8 + i] = colors[i].getArgb() & 0xFFFFFF;
            }
        }
    }
}
