package app.core;

/**
 * The objects (brushes, pens, fonts, palettes, regions) a metafile has created, looked up by
 * their object index when a record selects one.
 */
interface GdiObjectLookup {

    /** The object at the index, or null when there is none (or it is of no drawing type). */
    GdiObject get(int index);
}
