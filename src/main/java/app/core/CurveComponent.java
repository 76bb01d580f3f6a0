package app.core;

/**
 * Where the chained part of a sector table was written: its first sector (-2, ENDOFCHAIN, when
 * the whole table fits in the header) and how many sectors the chain has.
 */
final class CurveComponent {
    int firstBlock = -2;
    int blockCount;
}
