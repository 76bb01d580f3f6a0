/*
 * Wraps a FuncArgTypes and passes count and start/end lookups straight through to it, while
 * keeping its own first and last index as bytes.
 */
package app.layout;

class ByteRangeView implements FuncSignature {

    public ByteRangeView(FuncArgTypes signature, byte firstIndex, byte lastIndex) {
        this.source = signature;
        this.startIndex = firstIndex;
        this.endIndex = lastIndex;
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public int getLastIndex() {
        // The mask reads the byte as unsigned, so a stored (byte) 200 returns 200, not -56.
        return endIndex & 255;
    }

    @Override
    public int getStart(int i) {
        return source.getStart(i);
    }

    @Override
    public int getEnd(int i) {
        return source.getEnd(i);
    }

    @Override
    public int getFirstIndex() {
        return startIndex & 255;
    }

    @Override
    public boolean isSingle() {
        // Compares the raw bytes, so an equal first and last index counts as a single item.
        return startIndex == endIndex;
    }

    private final FuncArgTypes source;
    private final byte startIndex;
    private final byte endIndex;
}
