package app.layout2;

import app.core.Options;
import app.core.Rectangle;

/**
 * A shape drawn to an image for HTML output: where the image was written, the index (the
 * checksum of its content, or the image format of a drawn group) that tells images apart, and
 * the bounds and drawing options the shape was drawn with.
 */
final class RenderedImage {
    private final String url;
    private final int index;
    private final Rectangle bounds;
    private final Options options;

    RenderedImage(String url, int index, Rectangle bounds, Options options) {
        this.url = url;
        this.index = index;
        this.bounds = bounds;
        this.options = options;
    }

    final String getUrl() {
        return this.url;
    }

    final int getIndex() {
        return this.index;
    }

    final Rectangle getBounds() {
        return this.bounds;
    }

    final Options getOptions() {
        return this.options;
    }
}
