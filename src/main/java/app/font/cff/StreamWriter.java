/*
 * Wraps a DataStreamWriter over the given stream. Each value is converted through MathUtil before
 * it is written; writeInt masks the result to unsigned 32 bits, and finish passes through to the
 * wrapped writer.
 */
package app.font.cff;

import app.layout.ByteStream;

public class StreamWriter {
    private DataStreamWriter writer;

    public StreamWriter(ByteStream stream) {
        writer = new DataStreamWriter(stream);
    }

    public ByteStream getStream() {
        return writer.getStream();
    }

    public void writeByte(byte b) {
        writer.writeByte(b);
    }

    public void writeInt16(int val) {
        writer.writeInt16(MathUtil.convertInt16(val));
    }

    public void writeInt(long val) {
        writer.writeInt32(MathUtil.convertInt32(val) & 0xFFFFFFFFL);
    }

    public void writeBytes(byte[] bytes, int index, int count) {
        writer.write(bytes, index, count);
    }

    public void finish() {
        writer.finish();
    }

    public void writeShortValue(int operator) {
        // The bytes are swapped before writeShort, so the stored order is reversed from what
        // writeShort alone would produce.
        writer.writeShort(ByteSwap.swapShort((short) operator));
    }

    public void writeUInt16(int operand) {
        writer.writeUInt16(MathUtil.convertUInt16(operand) & 0xffff);
    }
}
