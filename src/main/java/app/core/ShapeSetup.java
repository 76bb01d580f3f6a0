/*
 * Fills header fields from the context. The bit depth is copied before the context state is reset,
 * both bounds take the context bound, and the stream offset becomes the start. The header is
 * marked compressed and never encrypted.
 */
package app.core;

final class ShapeSetup extends AbstractHeaderLoader {
    @Override
    protected final void setup() {
        this.setBitDepth(this.getContext().getBitDepth());
        this.getContext().resetState();
        this.setMaxBound(this.getContext().getBound());
        this.setMinBound(this.getContext().getBound());
        this.setStartOffset(this.getContext().getStream().getOffset());
        this.setCompressed(true);
    }

    @Override
    public final boolean isEncrypted() {
        return false;
    }
}
