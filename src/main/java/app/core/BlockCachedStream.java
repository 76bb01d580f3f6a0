package app.core;

import java.util.HashMap;

// A read-only block stream that follows a chain of blocks and caches the blocks it has read.
public class BlockCachedStream extends ByteSink2 {

    private static final int MAX_CACHE_BLOCK_COUNT = 10;

    private PackedIntList chain;
    private ByteSink2 source;
    private long length;
    private long position;
    private int seed;
    private int blockSize;

    // Cache of blocks keyed by their start position; one entry is evicted once it grows too large.
    // cachedBlockIndex, cachedBlockKey:
    //      The index of the last block located through the chain and its chain key,
    //      so the next sequential block can be found without walking the chain from the start.
    private HashMap<Long, byte[]> blockCache = new HashMap<>(MAX_CACHE_BLOCK_COUNT);
    /**
     * MIN_VALUE keeps offset - 1 from matching before any lookup, so the first block is always
     * found by walking from seed.
     */
    private int cachedBlockIndex = Integer.MIN_VALUE;
    private int cachedBlockKey = 0;

    BlockCachedStream(ByteSink2 source, PackedIntList chain, int seed, int length, int blockSize) {
        this.chain = chain;
        this.length = length;
        this.seed = seed;
        this.source = source;
        this.blockSize = blockSize;
        this.position = 0;
    }

    // Read the block of the current position with caching machenism.

    private byte[] currentBlock() {
        // Block number and its start position; e.g. blockSize 512 and position 1300 give offset 2
        // and start 1024.
        int offset = (int) position / blockSize;
        long currentPosition = blockSize * offset;
        byte[] block = MapUtils.mapGetOrNull(blockCache, currentPosition); // Get the cache
        if (block != null) return block;

        // No cache: locate the block in the chain.
        int currentKey;
        // For a sequential read, the key follows from the previous block's key in one chain step
        // instead of offset steps.
        if (offset - 1 == cachedBlockIndex)
            currentKey = chain.get(cachedBlockKey);
        else {
            // Fallback, and read from start.
            currentKey = seed;
            for (int i = 0; i < offset; i++) {
                // A -1 or -2 before reaching offset means the chain ends before this position.
                if (isErrorCode(currentKey))
                    throw new IllegalStateException("Unable to read beyound stream.");
                currentKey = chain.get(currentKey);
            }
        }
        // Update the calculation base indexies.
        cachedBlockIndex = offset;
        cachedBlockKey = currentKey;
        return readBlock(currentPosition, currentKey);
    }

    // Read block with caching mechanism.
    private byte[] readBlock(long currentPosition, int blockKey) {
        DataReader reader = new DataReader(source);
        source.setPosition((long) (blockKey + 1) * blockSize);
        byte[] block = reader.readBytes(blockSize);
        // Eviction happens only once the map already holds more than MAX_CACHE_BLOCK_COUNT
        // entries.
        if (blockCache.size() > MAX_CACHE_BLOCK_COUNT) {
            for (long key : blockCache.keySet()) {
                // Evict the first entry returned by the map's iteration.
                MapUtil.remove(blockCache, key);
                break;
            }
        }
        MapUtil.add(blockCache, currentPosition, block);
        return block;
    }

    private static boolean isErrorCode(int code) {
        // -2 and -1 mark the end of the chain (invalid keys).
        return code == -2 || code == -1;
    }

    @Override
    public final boolean isWritable() {
        return false;
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Close()");
    }

    @Override
    public final void flush() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getLength() {
        return length;
    }

    @Override
    public final long getPosition() {
        return position;
    }

    @Override
    public final int read(byte[] output, int offset, int count) {
        // Clamp count to the bytes left; at or past length nothing is read and 0 is returned.
        count = Math.max(Math.min(count, (int)(length - position)), 0);
        long l = 0;
        while (count > l) {
            byte[] buffer = currentBlock();
            int index = (int) position % blockSize;
            // Copy no further than the end of the current block; e.g. index 276 in a 512-byte
            // block copies at most 236 bytes.
            long num = Math.min(blockSize - index, count - l);
            System.arraycopy(buffer, index, output, offset, (int) num);
            position += num;
            l += num;
            offset += (int) num;
        }
        return (int) l;
    }

    @Override
    public final void setLength(long position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void write(byte[] array, int offset, int count) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void writeByte(byte paramByte) {
        throw new UnsupportedOperationException("WriteByte(byte value)");
    }

    @Override
    public final void setPosition(long position) {
        this.position = position;
    }

    @Override
    public final boolean isReadable() {
        return true;
    }

    @Override
    public final int readByte() {
        byte[] tmp = new byte[1];
        // A zero-length read means end of stream and returns -1; otherwise the byte is returned as
        // 0-255.
        return read(tmp, 0, 1) == 0 ? -1 : ((tmp[0]) & 0xff);
    }

    @Override
    public final long seek(long offset, int rule) {
        // Rule 0 sets from start, 1 moves from current, 2 counts back from length; other rules
        // leave position unchanged.
        switch (rule) {
            case 0:
                position = offset;
                break;
            case 1:
                position += offset;
                break;
            case 2:
                position = length - offset;
                break;
            default:
                break;
        }
        return position;
    }
}
