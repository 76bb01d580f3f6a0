package app.core;

/**
 * A predefined CFF encoding (0 Standard, 1 Expert): the Encoding entry holds its id instead of an
 * offset, and no encoding data is written.
 */
final class DirectIndexCodec extends IndexCodec {
    private final int id;

    DirectIndexCodec(int id) {
        this.id = id;
    }

    /**
     * Encoding values 0 and 1 name the predefined encodings; larger values are offsets.
     */
    static boolean isDirect(int encodingOffset) {
        return encodingOffset == 0 || encodingOffset == 1;
    }

    @Override
    public final int size() {
        return 0;
    }

    /**
     * A predefined encoding has no data of its own.
     */
    @Override
    public final void encode(OffsetWriter writer) {
    }

    /**
     * The Encoding entry keeps the predefined id wherever the data would have gone.
     */
    @Override
    public final int decode(int relativeOffset) {
        return this.id;
    }
}
