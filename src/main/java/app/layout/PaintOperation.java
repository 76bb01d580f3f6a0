package app.layout;

import app.font.cff.DrawGroup;

/**
 * One item of a header/footer line as PageWriter lays it out: a text run (TextCell2) or a
 * picture (ShapeRenderer2). It knows its measured width and height, and paints itself into a
 * draw group at the position the line gives it (IdList places the items left to right).
 */
abstract class PaintOperation {
    /** The measured width in points. */
    float width;
    /** The measured height in points. */
    float height;

    /** Adds the item's drawing to group with its top-left corner at loc. */
    abstract void paint(DrawGroup group, Point loc);
}
