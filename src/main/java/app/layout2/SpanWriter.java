/*
 * Thin writer over a PrimitiveWriter that also carries SaveOptions3. writeInt and writeShort use
 * the little-endian methods, while the other writes delegate unchanged; getState exposes the
 * underlying stream.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.PrimitiveWriter;

final class SpanWriter {

    private PrimitiveWriter span;

    private SaveOptions3 info;

    final void writeInt(int number) {
        span.writeLittleEndianInt(number);
    }

    final void writeBytes(byte[] number) {
        span.writeBytes(number);
    }

    final void writeSlice(byte[] arr, int offset, int length) {
        span.writeBytesRange(arr, offset, length);
    }

    /**
     * Uses PrimitiveWriter.writeInt rather than the little-endian variant, so its byte order is
     * whatever that method uses.
     */
    final void writeCount(int value) {
        span.writeInt(value);
    }

    final void writeShort(short number) {
        span.writeLittleEndianShort(number);
    }

    final PrimitiveWriter getSpan() {
        return span;
    }

    final SaveOptions3 getInfo() {
        return info;
    }

    final ByteSink2 getState() {
        return span.getStream();
    }

    final void writeByte(byte token) {
        span.writeByte(token);
    }

    SpanWriter(PrimitiveWriter span, SaveOptions3 info) {
        this.span = span;
        this.info = info;
    }
}
