package app.core;

/**
 * A bitmap record of a metafile (BitBlt, StretchBlt, StretchDIBits; FrameHeader): the two
 * rectangles it carries, its frame count and whether it holds pixel data.
 */
interface BoundsUtils {

    int getFrameCount();

    IntRect getBoundsA();

    IntRect getBoundsB();

    /** Whether the record carries pixel data (a positive height). */
    boolean hasPixels();
}
