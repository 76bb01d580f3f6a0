/*
 * Forwards each bulk write, with its offset and count, to GzipCodec.writeBytes together with the
 * wrapped stream from getInner.
 */
package app.core;

final class ByteSink extends DelegatingByteStream {
    ByteSink(ByteSink2 inner) {
        super(inner);
    }

    @Override
    public final void write(byte[] data, int offset, int count) {
        GzipCodec.writeBytes(data, offset, count, super.getInner());
    }
}
