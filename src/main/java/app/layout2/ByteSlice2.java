/*
 * Holds one slice of a byte sequence: a start and length into a source array, plus an offset and
 * an index that callers read back. It can copy its bytes into a new array, hand its offset to a
 * PatternReplacer to render text, or have another slice write it out shifted onto that slice's
 * start.
 */
package app.layout2;

final class ByteSlice2 {

    private int start;

    private int length;

    private int index;

    private int offset;

    ByteSlice2(int offset, int index, int start, int length) {
        this.offset = offset;
        this.index = index;
        this.start = start;
        this.length = length;
    }

    final int getStart() {
        return this.start;
    }

    /**
     * Creates a byte array containing this slice's data.
     *
     * @param source the source byte array
     * @return new byte array containing the slice data
     */
    final byte[] slice(byte[] source) {
        byte[] result = new byte[this.length];
        app.core.ArrayUtils.arrayCopyConverting(source, this.start, result, 0, this.length);
        return result;
    }

    final String decode(app.core.ByteList bytes, PatternReplacer replacer) {
        return replacer.render(bytes, this.offset);
    }

    final void copyInto(app.core.ByteList byteList, byte[] buffer, ByteSlice positions) {
        int destOffset = positions.getStart();
        int sourceOffset = this.start;
        // The shift passed is the target start minus this start, and the bound is this slice's
        // end, start + length. For example, start 4, length 3 and target start 10 pass shift 6 and
        // end 7.
        positions.writeTo(byteList, buffer, destOffset - sourceOffset, sourceOffset + this.length);
    }

    final int getIndex() {
        return this.index;
    }

    final int getOffset() {
        return this.offset;
    }
}
