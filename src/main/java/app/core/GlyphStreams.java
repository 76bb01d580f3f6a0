package app.core;

/**
 * The three streams of a MicroType Express compressed glyf table, each read from its own position:
 * the glyph records, the push values of the glyph programs, and the rest of the program code.
 */
final class GlyphStreams {
    private final DataReader2 glyphs;
    private final DataReader2 pushes;
    private final DataReader2 code;

    GlyphStreams(ByteSink2 glyphs, ByteSink2 pushes, ByteSink2 code) {
        this.glyphs = new DataReader2(glyphs);
        this.pushes = new DataReader2(pushes);
        this.code = new DataReader2(code);
    }

    /** The glyph records: contour counts, bounding boxes, point triplets, program sizes. */
    DataReader2 glyphStream() {
        return this.glyphs;
    }

    /** The values the glyph programs push, as 255SHORTs with the hop codes 251 and 252. */
    DataReader2 flagStream() {
        return this.pushes;
    }

    /** The program code that follows the pushes. */
    DataReader2 instructionStream() {
        return this.code;
    }
}
