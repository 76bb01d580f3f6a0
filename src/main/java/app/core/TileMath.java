package app.core;

/**
 * Index arithmetic of tiled and subsampled images. Divisions round toward negative infinity
 * (tiles, last sample) or positive infinity (first sample), so negative positions work too.
 */
final class TileMath {

    private TileMath() {
    }

    /** The column of the tile that holds pixel x: 0 for 0 to tileWidth - 1, -1 for -1. */
    static int tileColumn(int x, int tileWidth) {
        return Math.floorDiv(x, tileWidth);
    }

    /** The row of the tile that holds pixel y. */
    static int tileRow(int y, int tileHeight) {
        return Math.floorDiv(y, tileHeight);
    }

    /** The first sample index at or after offset, taking every step-th pixel: 5 with 2 gives 3. */
    static int firstIndex(int offset, int step) {
        return -Math.floorDiv(-offset, step);
    }

    /** The last sample index at or before offset: 5 with 2 gives 2. */
    static int lastIndex(int offset, int step) {
        return Math.floorDiv(offset, step);
    }
}
