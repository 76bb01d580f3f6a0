package app.layout;

/**
 * Encapsulates header writing and byte-level entry emission.
 * <p>
 * Handles low-level encoding details while callers manage record scheduling.
 */
class EntryWriter2 implements SpaceBudget {
    private final byte[] buffer = new byte[PackedPage.scratchSize()];
    private int bitWidth;
    private int position;
    private int endOffset;
    private int limit;
    private int encodedLength;
    private int paddingBits;

    /**
     * Returns the current position.
     */
    @Override
    public int getPosition() {
        return position;
    }
    
    /**
     * Writes the initial header and prepares state for iterators.
     */
    public void init(RecordState info, int padding) {
        encodedLength = PackedPage.writeEntryHeader(buffer, 0,
                buffer.length, info, PackedIntSet.chunkBase(info.index));

        // A negative padding takes bitWidth, so setBitWidth must come before init for that to
        // apply.
        paddingBits = padding < 0 ? bitWidth : padding;
        endOffset = encodedLength + PackedPage.timesSeven(paddingBits);
        // -1 marks the limit as not yet computed; it is worked out on the first seek.
        limit = -1;
    }

    /**
     * Advances the offset and reports whether the requested position fits.
     */
    @Override
    public boolean seek(int count) {
        // Counts at or past endOffset are clamped to it and accepted.
        if (count >= endOffset) {
            position = endOffset;
            return true;
        }
        if (limit < 0) {
            limit = encodedLength + PackedPage.doubleIndex(paddingBits);
        }
        // Counts between limit and endOffset are kept as given. Smaller counts are moved to
        // endOffset and the call returns false.
        if (count >= limit) {
            position = count;
            return true;
        }
        position = endOffset;
        return false;
    }

    /**
     * Copies header bytes into the packed output.
     */
    public void copyTo(byte[] dest, int offset) {
        System.arraycopy(buffer, 0, dest, offset, encodedLength);
        // When the position is past the header, the byte right after it is zeroed, so dest must
        // hold offset + encodedLength + 1 bytes.
        if (position > encodedLength) {
            dest[offset + encodedLength] = 0;
        }
    }

    /**
     * Sets the bit width for header encoding.
     */
    public void setBitWidth(int width) {
        this.bitWidth = width;
    }

    /** The store's limit: the slack kept after a row, in entries of 7 bytes (setBitWidth). */
    void setLimit(int limit) {
        setBitWidth(limit);
    }

    /** Prepares the entry of the row record info with padding entries of slack (init). */
    void prepare(RecordState info, int padding) {
        init(info, padding);
    }

    /** Writes the entry's header bytes at offset of dest (copyTo). */
    void write(byte[] dest, int offset) {
        copyTo(dest, offset);
    }
}
