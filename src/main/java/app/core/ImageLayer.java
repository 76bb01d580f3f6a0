package app.core;

/**
 * One bitmap blit of a Windows metafile as an image layer: the blit (raster operation, source
 * and destination rectangles, bitmap) and the two colours a monochrome bitmap is drawn with.
 */
final class ImageLayer {
    private final AbstractHeaderLoader blit;
    private final Color2 foreground;
    private final Color2 background;

    ImageLayer(AbstractHeaderLoader blit, Color2 foreground, Color2 background) {
        this.blit = blit;
        this.foreground = foreground;
        this.background = background;
    }

    /** The bitmap as an encoded image (with the two colours for a monochrome one). */
    final byte[] getBuffer() {
        return blit.getPayload(foreground, background);
    }

    /** The part of the bitmap the blit copies, in bitmap pixels. */
    final IntRect getBounds() {
        return blit.getBoundsA();
    }

    /** Where the blit draws, in logical units. */
    final IntRect getDestination() {
        return blit.getBoundsB();
    }

    final int getRasterOperation() {
        return blit.getRasterOperation();
    }

    /** Whether the blit carries a bitmap. */
    final boolean hasBitmap() {
        return blit.getMode();
    }
}
