package app.layout;

import app.text.codec.ByteEncoder;

/**
 * List of raw byte[] chunks, each tagged by its first two bytes.
 */
class ByteChunkList extends AbstractItemList {

    /** The chunks: the base list's items, every one a byte[]. */
    @SuppressWarnings("unchecked")
    private java.util.ArrayList<byte[]> chunks() {
        return (java.util.ArrayList<byte[]>) this.items;
    }

    /**
     * Reads the long stored at offset 2 of the first (0, 2) chunk, or 0x4101 when there is none.
     */
    long readLongValue() {
        // Chunks are matched on bytes 0 and 1, so every chunk needs at least two bytes.
        for (byte[] chunk : chunks()) {
            if (chunk[0] != 0 || chunk[1] != 2) {
                continue;
            }
            return ByteEncoder.readLong(chunk, 2);
        }
        // When no (0, 2) chunk exists, 0x4101 is used.
        return 0x4101;
    }

    /**
     * Patches the value of the first (0, 2) chunk, or adds such a chunk when none exists.
     */
    void writeLongValue(long value) {
        byte[] kind2 = null;
        int offset = -1;
        for (int p = 0; p < chunks().size(); p++) {
            byte[] chunk = chunks().get(p);
            if (chunk[0] != 0) {
                continue;
            }

            if (chunk[1] == 2) {
                //match update long
                kind2 = chunk;
                break;
            } else if ((chunk[1] & 0xff) == 0xff) {
                offset = p;
                continue;
            }
        }
        // An existing chunk is patched in place at bytes 2 to 5.
        if (kind2 != null) {
            System.arraycopy(ByteEncoder.toBytes(value), 0, kind2, 2, 4);
            return;
        }

        // The new chunk follows the same layout, with the value in bytes 2 to 5.
        byte[] newKind2 = new byte[]{0, 2, 1, 0x41, 0, 0, 0, 0};
        System.arraycopy(ByteEncoder.toBytes(value), 0, newKind2, 2, 4);
        // Without a recorded position, the chunk is appended followed by a (0, -1) end chunk.
        if (offset != -1) {
            chunks().add(offset, newKind2);
        } else {
            ListUtil.add(chunks(), newKind2);
            ListUtil.add(chunks(), new byte[]{0, -1, 0, 0, 0, 0, 0, 0});
        }
    }

    /**
     * add a string entry for chunks
     */
    void addStringEntry(SheetModel model) {
        String name = model.getName();
        // The layout is a 10-byte header followed by the encoded string. The character count is
        // stored as a short at both offset 2 and offset 8.
        byte[] preEntry = new byte[10 + ByteWriter.encodedLength(name)];
        //update string length
        System.arraycopy(ByteEncoder.toBytes((short) name.length()), 0, preEntry, 2, 2);
        System.arraycopy(ByteEncoder.toBytes((short) name.length()), 0, preEntry, 8, 2);
        //update string body
        ByteWriter.writeStringBody(preEntry, 10, name);

        //push as new chunk
        ListUtil.add(chunks(), preEntry);
        // Each string entry is followed by a default (0, 2) chunk and a (0, -1) end chunk.
        ListUtil.add(chunks(), new byte[]{0, 2, 1, 0x41, 0, 0, 0, 0});
        ListUtil.add(chunks(), new byte[]{0, -1, 0, 0, 0, 0, 0, 0});
    }

    /**
     * add a range entry for chunks
     */
    void addRangeEntry(AbstractPart part) {
        // Writes three chunks: a (3, 0) chunk holding the index at offset 2, a 24-byte (3, 2)
        // chunk, and a (3, -1) end chunk.
        byte[] preChunk = new byte[8];
        preChunk[0] = 3;
        preChunk[1] = 0;
        preChunk[2] = 1;
        System.arraycopy(ByteEncoder.toBytes(part.currentIndex), 0, preChunk, 2, 4);
        ListUtil.add(chunks(), preChunk);

        byte[] chunk = new byte[24];
        chunk[0] = 3;
        chunk[1] = 2;
        chunk[11] = -1;
        chunk[10] = -1;
        chunk[9] = -1;
        chunk[8] = -1;
        chunk[12] = 2;
        // In the 24-byte chunk, bytes 8 to 11 are -1, byte 12 is 2, and the encoded styles sit at
        // offset 14.
        System.arraycopy(ByteEncoder.toBytes(CellReferences.toSerial(part.date, false)), 0, chunk, 14, 8);
        ListUtil.add(chunks(), chunk);
        ListUtil.add(chunks(), new byte[]{3, -1, 0, 0, 0, 0, 0, 0});
    }

    /**
     * Fetch a raw chunk byte[] by entry index.
     */
    public byte[] getChunk(int entry) {
        return chunks().get(entry);
    }

    /**
     * Whether the bit-8 of the readLongValue flag is set.
     */
    boolean hasFlagBit() {
        // 0x100 is bit 8 of the low 32 bits.
        return (((readLongValue() & 0xFFFFFFFFL) & 0x100L) != 0);
    }

    /**
     * Append a raw chunk.
     */
    void addChunk(byte[] value) {
        ListUtil.add(chunks(), value);
    }

    /**
     * Indexed chunk from the list.
     */
    @Override
    public Object get(int i) {
        return getChunk(i);
    }

    /**
     * Set or clear bit-8 of the 32-bit readLongValue flag.
     */
    void setFlagBit(boolean value) {
        long v = readLongValue();
        // Setting the bit turns 0x4001 into 0x4101, and clearing it reverses that. A missing (0,
        // 2) chunk is created by the write.
        writeLongValue(value ? (v | 0x100L) : (v & 0xFFFFFEFFL));
    }
}
