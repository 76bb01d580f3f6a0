package app.core;

/**
 * The three outputs of a compact (MicroType Express CTF) 'glyf' encoding: the glyph records, the
 * push values of the glyph programs, and the rest of those programs.
 */
final class GlyphSink {
    private final ByteWriter glyph;
    private final ByteWriter compressed;
    private final ByteWriter instructions;

    GlyphSink(ByteSink2 glyphStream, ByteSink2 pushStream, ByteSink2 instructionStream) {
        this.glyph = new ByteWriter(glyphStream);
        this.compressed = new ByteWriter(pushStream);
        this.instructions = new ByteWriter(instructionStream);
    }

    /** The glyph records (block 1). */
    final ByteWriter glyph() {
        return this.glyph;
    }

    /** The push values of the glyph programs, as 255SHORT values with hop codes (block 2). */
    final ByteWriter compressed() {
        return this.compressed;
    }

    /** The glyph program bytes after their leading pushes (block 3). */
    final ByteWriter instructions() {
        return this.instructions;
    }
}
