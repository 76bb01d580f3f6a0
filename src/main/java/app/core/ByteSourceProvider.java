package app.core;

/**
 * Supplies entropy (seed material) for random generators, in chunks of a requested size.
 */
public interface ByteSourceProvider {
    /** A source handing out bitLength bits per call of {@link ByteChunk#bytes()}. */
    ByteChunk chunk(int bitLength);
}
