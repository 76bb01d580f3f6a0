package app.layout2;

import app.core.Color2;
import app.core.ImageProcessor;
import app.core.StreamFilter;

/**
 * Binds a painter to the color transform it runs with, so that it can be handed on as a plain
 * stream filter: single colors go through the painter's paint, image bytes through its paintTo.
 */
final class TransformAdapter extends StreamFilter {
    /** ImageProcessor.toBytes writes PNG, so the painter runs in PNG mode. */
    private static final int PNG_FORMAT = 6;

    private final Painter2 painter;
    private final ColorTransform transform;

    TransformAdapter(Painter2 painter, ColorTransform transform) {
        this.painter = painter;
        this.transform = transform;
    }

    @Override
    public final Color2 convert(Color2 color) {
        return this.painter.paint(color, this.transform);
    }

    @Override
    public final void encodeTo(ImageProcessor processor) {
        this.painter.paintTo(processor, PNG_FORMAT, this.transform);
    }
}
