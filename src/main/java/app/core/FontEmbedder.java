package app.core;

/**
 * Prepares font files for embedding in fixed-page output: as they are, or obfuscated as an
 * .odttf part, whose first 32 bytes are XORed with the bytes of the part's GUID read from its end
 * (XPS font obfuscation).
 */
final class FontEmbedder {
    private final boolean obfuscate;

    private FontEmbedder(boolean obfuscate) {
        this.obfuscate = obfuscate;
    }

    static FontEmbedder create(boolean obfuscate) {
        return new FontEmbedder(obfuscate);
    }

    /** The font file to embed under the GUID (its "D" form names the part). */
    byte[] embed(byte[] font, app.layout.Guid guid) {
        byte[] result = font.clone();
        if (!obfuscate) {
            return result;
        }
        String hex = guid.format("D").replace("-", "");
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 0; i < 32 && i < result.length; i++) {
            result[i] ^= key[15 - (i % 16)];
        }
        return result;
    }
}
