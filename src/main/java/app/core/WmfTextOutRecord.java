package app.core;

/**
 * A META_TEXTOUT record: the string bytes, in the encoding of the selected font, and the start
 * point (packed).
 */
final class WmfTextOutRecord {
    private final byte[] text;
    private final long position;

    WmfTextOutRecord(byte[] text, long position) {
        this.text = text;
        this.position = position;
    }

    /** Reads the length, the string (padded to a whole word), then y and x of the start. */
    static WmfTextOutRecord read(StreamReader reader) {
        int length = reader.readShort() & 0xFFFF;
        byte[] text = reader.readBytes(length);
        if ((length & 1) != 0) {
            reader.readByte();
        }
        return new WmfTextOutRecord(text, reader.readPackedLongAlt());
    }

    /**
     * Lays the text out with font: the bytes decoded with encoding, spacing added after each
     * character, no explicit advances.
     */
    public final TextRunLayout layout(CharacterSet encoding, FontLayout font, float spacing, FontSource fonts) {
        return TextRunLayout.fromText(encoding.decode(text), false, null, spacing, font, fonts);
    }

    public final long getPosition() {
        return position;
    }
}
