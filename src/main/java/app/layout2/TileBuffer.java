/*
 * Stores byte tiles by border type. Types 0 and 3 each keep three slots indexed by x, while types
 * 1 and 2 keep a single half buffer and a single full buffer. setTile rejects an unknown type with
 * an exception, but tileAt returns an empty array for it.
 */
package app.layout2;

final class TileBuffer {
    private int width;
    private int height;
    private int strideX;
    private int strideY;
    private byte[] fullBuffer;
    private byte[] halfBuffer;
    private byte[][] rowBuffers;
    private byte[][] pageTiles;

    TileBuffer(int width, int height, int strideX, int strideY) {
        this.width = width;
        this.height = height;
        this.strideX = strideX;
        this.strideY = strideY;
        // Three slots each, so x must be 0 to 2 for types 0 and 3.
        this.pageTiles = new byte[3][];
        this.rowBuffers = new byte[3][];
    }

    final int getWidth() {
        return this.width;
    }

    final byte[] tileAt(int borderType, int x) {
        switch(borderType) {
        case 0:
            return this.rowBuffers[x];
        case 1:
            return this.halfBuffer;
        case 2:
            return this.fullBuffer;
        case 3:
            return this.pageTiles[x];
        default:
            return new byte[0];
        }
    }

    final float scaleX() {
        // Uses float division: strideY 50 and height 200 give 0.25. A height of 0 yields Infinity,
        // or NaN when the stride is also 0, instead of throwing.
        return (float)this.strideY / (float)this.height;
    }

    final float scaleY() {
        return (float)this.strideX / (float)this.height;
    }

    final void setTile(int borderType, int x, byte[] tile) {
        switch(borderType) {
        case 0:
            this.rowBuffers[x] = tile;
            break;
        case 1:
            this.halfBuffer = tile;
            break;
        case 2:
            this.fullBuffer = tile;
            break;
        case 3:
            this.pageTiles[x] = tile;
            break;
        default:
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: borderType");
        }
    }
}
