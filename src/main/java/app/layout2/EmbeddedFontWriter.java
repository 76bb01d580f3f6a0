package app.layout2;

/**
 * Writes the document protection hash of an RTF file as a hex destination
 * ({\*\passwordhash ..}): the hash algorithm id, the iteration count, then the salt and the
 * derived key, each with its byte count before it (all integers little-endian).
 */
final class EmbeddedFontWriter {
    private EmbeddedFontWriter() {
    }

    static void writeFontPart(RtfWriter2 w, String destination, PasswordDigest digest) {
        if (digest == null || digest.isUninitialized()) {
            return;
        }
        w.openNamedGroup(destination);
        w.writeSpace();
        w.writeIntLittleEndian(digest.algorithm);
        w.writeIntLittleEndian(digest.iterations);
        writeBlock(w, digest.salt);
        writeBlock(w, digest.derivedKey);
        w.closeGroup();
    }

    private static void writeBlock(RtfWriter2 w, byte[] data) {
        int length = data == null ? 0 : data.length;
        w.writeIntLittleEndian(length);
        if (length > 0) {
            w.writeHexBytes(data);
        }
    }
}
