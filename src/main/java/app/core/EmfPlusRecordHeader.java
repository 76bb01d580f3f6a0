package app.core;

/**
 * The header of one EMF+ record (MS-EMFPLUS 2.3): its type, its 16 flag bits (counted from the
 * most significant one, as {@link BitFlags} counts them), its whole size and the size of its data.
 */
final class EmfPlusRecordHeader {
    private final int type;
    private final BitFlags flags;
    private final int size;
    private final int dataSize;

    EmfPlusRecordHeader(int type, BitFlags flags, int size, int dataSize) {
        this.type = type;
        this.flags = flags;
        this.size = size;
        this.dataSize = dataSize;
    }

    /** Reads the 12-byte header: Type, Flags (16 bits each), Size, DataSize. */
    static EmfPlusRecordHeader read(DataReader3 reader) {
        int type = reader.readShort() & 0xFFFF;
        BitFlags flags = new BitFlags();
        flags.readFrom(reader);
        int size = reader.readInt();
        int dataSize = reader.readInt();
        return new EmfPlusRecordHeader(type, flags, size, dataSize);
    }

    final int type() {
        return type;
    }

    final BitFlags flags() {
        return flags;
    }

    /** The size of the record, header included. */
    final int size() {
        return size;
    }

    /** The size of the record's data (after the 12-byte header). */
    final int totalLength() {
        return dataSize;
    }
}
