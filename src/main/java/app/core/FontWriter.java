package app.core;

/**
 * Writes the embedded fonts of fixed-page output: the subset of the glyphs used, made ready for
 * embedding (obfuscated or not) by a {@link FontEmbedder}.
 */
final class FontWriter {
    private final FontEmbedder embedder;

    private FontWriter(boolean obfuscate) {
        this.embedder = FontEmbedder.create(obfuscate);
    }

    static FontWriter create(boolean obfuscate) {
        return new FontWriter(obfuscate);
    }

    /** The subset file of the font resources, for the part named by the GUID. */
    byte[] write(FontResources font, app.layout.Guid guid) {
        Buffer2 buffer = new Buffer2();
        font.save(buffer);
        return embedder.embed(buffer.toByteArray(), guid);
    }
}
