package app.core;

final class EncodedTableIo {
    /**
     * Reads a table of 32-bit entries. Up to 109 entries are stored in the
     * header at offset 76; the rest follow in a chain of 512-byte blocks whose
     * last four bytes hold the index of the next block.
     */
    static PackedIntList readTable(ByteSink2 input,
                                             int numGlyphs, int offsetToLoca, int locaSize) {
        Buffer2 encodedLoca = new Buffer2();
        byte[] b = new byte[512];
        input.seek(12+8+56);

        // Read the directly-encoded portion.
        int encRecords = Math.min(numGlyphs, 512 / 4 - 19);
        int encSize = encRecords * 4;
        input.read(b, 0, encSize);
        encodedLoca.write(b, 0, encSize);

        for (int i = 0; i < locaSize; i++) {
            input.seek(BookmarkEnd.blockOffset(offsetToLoca, true));
            input.read(b, 0, b.length);
            encodedLoca.write(b, 0, b.length - 4);

            // Get the index of the next block.
            offsetToLoca = b[b.length - 4] & 0xFF |
                    (b[b.length - 3] & 0xFF) << 8 |
                    (b[b.length - 2] & 0xFF) << 16 |
                    (b[b.length - 1] & 0xFF) << 24;
        }
        return new PackedIntList(encodedLoca);
    }

    /**
     * Writes a run of consecutive values into the table and records where the
     * chained part starts.
     * @param output the output to write the table to
     * @param value starting value to encode
     * @param count the number of values to encode
     * @param locaRecord the record receiving the first block index and the block count
     */
    static void writeTable(ByteSink2 output, int value, int count,
                                      CurveComponent locaRecord) {
        PrimitiveWriter writer = new PrimitiveWriter(output,
                TextEncoding.utf16Le());

        long oldPos = output.getPosition();
        output.seek(12+8+56);
        int indexed = Math.min(count, 512 / 4 - 19);
        for (int i = 0; i < indexed; i++) {
            writer.writeLittleEndianInt((int) (0xFFFFFFFFL & value++));
        }
        BookmarkEnd.padBlock(writer);

        // Finish the direct value part.
        output.seek(oldPos);
        int count2 = count - indexed;
        if (count2 > 0) {
            // We need at least an indirect entry.
            locaRecord.firstBlock = BookmarkEnd.blockIndex(output.getPosition(), true);
            locaRecord.blockCount = 0;

            // Write a chain of blocks. The last slot of each block holds the
            // index of the next block, or -2 after the last one.
            while (count2 > 0) {
                int indirect = Math.min(count2, 127);
                for (int i = 0; i < indirect; i++) {
                    writer.writeLittleEndianInt((int) (0xFFFFFFFFL & value++));
                }
                BookmarkEnd.padBlock(writer);
                count2 -= indirect;
                locaRecord.blockCount++;
                output.seek(output.getPosition() - 4);
                if (count2 > 0) {
                    // Last entry is next entry.
                    writer.writeLittleEndianInt((int) (0xFFFFFFFFL & BookmarkEnd.blockIndex(output.getPosition(), true) + 1L));
                } else {
                    writer.writeLittleEndianInt(-2);
                }
            }
        } else {
            // All values fit in the header; no block is needed.
            locaRecord.firstBlock = -2;
            locaRecord.blockCount = 0;
        }
    }
}
