package app.layout2;

/**
 * One entry of a diagram shape's relation table (shape property 1284, pRelationTbl): the ids of
 * the source shape, the destination shape and the centre shape, written as three 32-bit ints.
 */
final class ColorArrayItem {
    /** The source shape id. */
    int first;
    /** The destination shape id. */
    int second;
    /** The centre shape id. */
    int third;
}
