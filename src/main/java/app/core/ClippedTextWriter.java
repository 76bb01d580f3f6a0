package app.core;

/**
 * Renders the bytes written to it as text onto the inner stream.
 */
final class ClippedTextWriter extends DelegatingByteStream {
    private int offset;
    private float scale;
    private int flags;

    ClippedTextWriter(ByteSink2 reader, int offset, float scale, int flags) {
        super(reader);
        this.offset = offset;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final void write(byte[] data, int offset, int count) {
        // A new renderer is made for each call, so no renderer state carries over between writes.
        TextRenderer2 renderer = new TextRenderer2();
        renderer.setMode(1);
        renderer.setStrict(false);
        renderer.setVerbose(false);
        renderer.render(data, this.offset, scale, flags, super.getInner());
    }
}
