/*
 * A box whose render returns the cached bytes of the FrameHeader it wraps.
 */
package app.core;

final class WrappedSource extends AbstractBox {
    private FrameHeader source;

    public WrappedSource(FrameHeader source) {
        super(source);
        this.source = source;
    }

    @Override
    public final byte[] render() {
        return this.source.getCachedBytes();
    }
}
