package app.core;

/**
 * A bitmap blit the raster cache draws: the image layer, where it lands in the player's output,
 * its record number (the key the player asks the cache by) and its raster operation.
 */
final class Input {
    private final ImageLayer image;
    private final Rectangle bounds;
    private final int index;
    private final int count;

    Input(ImageLayer image, Rectangle bounds, int index, int rasterOperation) {
        this.image = image;
        this.bounds = bounds;
        this.index = index;
        this.count = rasterOperation;
    }

    final ImageLayer getImage() {
        return image;
    }

    /** The destination in the player's output space. */
    final Rectangle getBounds() {
        return bounds;
    }

    /** The record number of the blit. */
    final int getIndex() {
        return index;
    }

    /** The raster operation of the blit. */
    final int getCount() {
        return count;
    }
}
