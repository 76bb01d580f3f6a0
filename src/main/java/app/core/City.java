package app.core;

/**
 * Base of a byte stream that takes writes at a given position: {@code write(buffer, offset,
 * count, position)} stores count bytes of buffer, starting at offset, at the stream position.
 * A stream that only reads (ReadOnlyStream) refuses every write.
 */
public abstract class City {
    public abstract void write(byte[] buffer, int offset, int count, int position);
}
