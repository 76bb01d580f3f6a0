package app.layout;

/**
 * An outline that can be walked segment by segment (PathConverter.convertShape turns one into a
 * filled shape of the page model).
 */
interface ShapeOutline {

    /** The outline's segments, their points mapped through transform (none: as they are). */
    PathSegmentIterator getSegmentIterator(Transform transform);
}
