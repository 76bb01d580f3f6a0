package app.core;

/**
 * Filter that maps every color inside its range to Color2.EMPTY and passes any other color through
 * unchanged. When encoded, it gives that same range to the processor as its clip shape.
 */
public final class ExclusionFilter extends StreamFilter {
    private ColorRange store;

    public ExclusionFilter(ColorRange range) {
        this.store = range;
    }

    @Override
    public final Color2 convert(Color2 color) {
        return this.store.contains(color) ? Color2.EMPTY : color;
    }

    @Override
    public final void encodeTo(ImageProcessor processor) {
        processor.getOperations().setClipShape(this.store);
    }
}
