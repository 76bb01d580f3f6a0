package app.core;

/**
 * Holds one unsigned 16-bit value read by load().
 */
final class UnsignedShortField extends ReadContext {
    private int value;

    @Override
    protected final void read() {
        BinaryReader reader = this.getReader();
        // The mask keeps the stored value within 0 to 65535.
        this.value = reader.readUnsignedShort() & '\uffff';
    }

    public final int getValue() {
        return this.value;
    }

    /** A field holding value (kept within 0 to 65535), as read from a metafile record. */
    static UnsignedShortField of(int value) {
        UnsignedShortField field = new UnsignedShortField();
        field.value = value & 0xFFFF;
        return field;
    }
}
