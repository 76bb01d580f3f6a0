/*
 * Holds a pattern's mode and, for any mode other than 2, its PixMap and color table. Each setter
 * first checks the mode: the color is allowed only for a desired pattern, and PixMap, PixData and
 * color table only for other modes, with IllegalArgumentException otherwise.
 */
package app.core;

/**
 * Stores the properties of a pattern.
 */
final class PatternConfig {
    private RenderState pixMap;
    private int mode;
    private IndexedObjectMap colorTable;

    PatternConfig(int mode) {
        Color2 unused = Color2.TRANSPARENT;
        this.mode = mode;
    }

    final void setColor(Color2 color) {
        if (!isDesired()) {
            throw new IllegalArgumentException("Non desired pattern cannot have color.");
        }
    }

    final void setPixMap(RenderState pixMap) {
        if (isDesired()) {
            throw new IllegalArgumentException("Desired pattern cannot have PixMap.");
        }

        this.pixMap = pixMap;
    }

    final void setPixData(RasterRenderer pixData) {
        if (isDesired()) {
            throw new IllegalArgumentException("Desired pattern cannot have PixData.");
        }
    }

    final void setColorTable(IndexedObjectMap colorTable) {
        if (isDesired()) {
            throw new IllegalArgumentException("Desired pattern cannot have ColorTable.");
        }

        this.colorTable = colorTable;
    }

    final void setData(byte[] data) {
    }

    final boolean isDesired() {
        // Mode 2 is the only value that counts as desired.
        return mode
                ==
                2;
    }

    final RenderState getPixMap() {
        return pixMap;
    }

    final IndexedObjectMap getColorTable() {
        return colorTable;
    }
}
