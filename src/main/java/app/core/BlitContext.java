package app.core;

/**
 * A bitmap blit record as its header was parsed: the raster operation, the destination bounds
 * and the stream positioned at the bitmap that follows the header.
 */
interface BlitContext {

    /** The ternary raster operation of the blit. */
    int getBitDepth();

    /** Forgets the header state once the blit has taken it. */
    void resetState();

    /** The destination rectangle of the blit. */
    IntRect getBound();

    /** The record stream, positioned at the bitmap. */
    ByteSink2 getStream();
}
