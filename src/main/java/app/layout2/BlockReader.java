/*
 * Reads a directory entry's bytes out of compressed blocks that each inflate to chunkSize bytes.
 * read maps the entry's range onto block indexes and copies the needed slice of each block.
 * readBlockGroup resets the single shared inflater and inflates the group up to the wanted block.
 * readBlock finds a block's compressed span in offsets, and readRange seeks the source and reads
 * it. Because the inflater's state is shared, calls must not overlap.
 */
package app.layout2;

import app.core.DataReader;

final class BlockReader {
    /**
     * Comes from the header flags and is used as the number of blocks per group; readBlockGroup
     * throws when it is zero or less.
     */
    private int blockGroup;
    private LzInflater cache;
    private long chunkSize;
    /**
     * Block boundaries: block i spans offsets[i] up to offsets[i + 1], so n + 1 entries describe n
     * blocks.
     */
    private long[] offsets;
    private DataReader source;

    BlockReader(LzxHeader header, ChainOffsets chain, DataReader source) {
        this.blockGroup = header.getFlags();
        this.cache = new LzInflater(header.getChunkSize());
        this.chunkSize = chain.getHeadOffset();
        this.offsets = chain.getOffsets();
        this.source = source;
    }

    private byte[] readRange(long offset, long length) {
        if (length < 0 || length > 2147483647L) {
            throw new IllegalStateException("Block has invalid length.");
        }
        source.getStream().seek(offset);
        return source.readBytes((int) length);
    }

    private byte[] readBlock(int i) {
        long[] offs = offsets;
        if (i < 0 || i >= offs.length - 1) {
            throw new IllegalStateException("Block index is out of range.");
        }
        long start = offs[i];
        byte[] data = readRange(start, offs[i + 1] - start);
        return cache.inflate(data, (int) chunkSize);
    }

    // Blocks depend on earlier ones in their group, so the group is replayed from its first block.
    private byte[] readBlockGroup(int i) {
        if (blockGroup <= 0) {
            throw new IllegalStateException("Block group size is invalid.");
        }
        cache.reset();
        // Starts at the group's first block: with a group size of 4 and i = 6, blocks 4 and 5 are
        // inflated and discarded, then block 6 is returned.
        for (int j = i - (i % blockGroup); j < i; j++) {
            readBlock(j);
        }
        return readBlock(i);
    }

    final byte[] read(DirectoryEntry entry) {
        long min;
        if (chunkSize <= 0 || offsets == null || offsets.length < 1) {
            throw new IllegalStateException("Block layout is invalid.");
        }
        long entryOffset = entry.getOffset();
        long entrySize = entry.getSize();
        long blockCount = offsets.length - 1;
        // The division test keeps blockCount * chunkSize from overflowing, and the last test
        // requires the entry to end within the decoded size.
        if (entryOffset < 0 || entrySize < 0 || entrySize > Integer.MAX_VALUE
                || blockCount > Long.MAX_VALUE / chunkSize
                || entryOffset > blockCount * chunkSize - entrySize) {
            throw new IllegalStateException("Entry lies outside the stored blocks.");
        }
        byte[] out = new byte[(int) entrySize];
        long pos = 0L;
        while (pos < entry.getSize()) {
            long absolute = entry.getOffset() + pos;
            long remaining = entry.getSize() - pos;
            long size = chunkSize;
            int index = (int) (absolute / size);
            long inChunk = absolute % size;
            // With chunkSize 32768, offset 40000 and size 30000, the first pass reads index 1 at
            // inChunk 7232 and copies 25536 bytes; the second reads index 2 at inChunk 0 and
            // copies 4464.
            min = Math.min(remaining, size - inChunk);
            byte[] chunk = readBlockGroup(index);
            if (chunk == null) {
                throw new IllegalStateException("Failed to decompress a block");
            }
            if (inChunk + min > chunk.length) {
                throw new IllegalStateException("Decompressed block is too short.");
            }
            System.arraycopy(chunk, (int) inChunk, out, (int) pos, (int) min);
            pos += min;
        }
        return out;
    }
}
