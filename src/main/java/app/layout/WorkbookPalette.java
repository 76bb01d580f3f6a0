package app.layout;

import app.core.Color2;

/**
 * The workbook's color palette as BIFF files index it: 0 to 7 the fixed colors, 8 to 63 the 56
 * palette entries a PALETTE record may replace, 64 the system foreground (window text) and 65
 * the system background (window). Entries hold RGB as 0xRRGGBB.
 */
class WorkbookPalette {

    /**
     * The 64 indexed colors; starts as the default BIFF8 palette.
     */
    final int[] colors = {
            0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
            0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
            0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
            0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
            0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
            0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
            0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
            0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

    /** The entries addColor has handed out; each replaceable entry is given out once. */
    private final boolean[] added = new boolean[64];

    /**
     * The opaque color at index: a palette entry, black for the system foreground (64) and for an
     * index outside the palette, white for the system background (65).
     */
    Color2 getColor(int index) {
        if (index >= 0 && index < this.colors.length) {
            return new Color2(0xFF000000 | this.colors[index]);
        }
        if (index == 65) {
            return new Color2(0xFFFFFFFF);
        }
        return new Color2(0xFF000000);
    }

    /**
     * The first palette index (from 8, the replaceable entries) whose RGB equals the color's,
     * ignoring alpha; -1 if none.
     */
    int indexOf(Color2 color) {
        int rgb = color.getArgb() & 0xFFFFFF;
        for (int i = 8; i < this.colors.length; i++) {
            if (this.colors[i] == rgb) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The palette index of color (indexOf); ifNull for no color, ifMissing when the palette does
     * not hold it.
     */
    int findColor(Color2 color, int ifNull, int ifMissing) {
        if (color == null) {
            return ifNull;
        }
        int index = indexOf(color);
        return index == -1 ? ifMissing : index;
    }

    /**
     * Puts an RGB color into the palette and returns its index: the index it already has, else the
     * first replaceable entry (8 to 63) that addColor has not handed out before, which takes the
     * color. When every entry is taken the nearest color's index is returned instead.
     */
    int addColor(Color2 color) {
        int index = indexOf(color);
        if (index != -1) {
            return index;
        }
        for (int i = 8; i < this.colors.length; i++) {
            if (!this.added[i]) {
                this.added[i] = true;
                this.colors[i] = color.getArgb() & 0xFFFFFF;
                return i;
            }
        }
        return indexOfNearest(color);
    }

    /**
     * The replaceable entry (8 to 63) closest to the color by the squared distance of red, green
     * and blue; the lowest index on a tie, -1 for no color.
     */
    int indexOfNearest(Color2 color) {
        if (color == null) {
            return -1;
        }
        int rgb = color.getArgb() & 0xFFFFFF;
        int best = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 8; i < this.colors.length; i++) {
            int dr = ((this.colors[i] >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            int dg = ((this.colors[i] >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            int db = (this.colors[i] & 0xFF) - (rgb & 0xFF);
            long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }
}
