package app.core;

/**
 * A source of entropy that hands out a fixed number of bits per call.
 */
public interface ByteChunk {
    /** The number of bits each {@link #bytes()} call supplies. */
    int length();

    /** The next bits, rounded up to whole bytes. */
    byte[] bytes();
}
