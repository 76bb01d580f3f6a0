package app.layout;

/**
 * Thrown by RenderContext.applyMove when a formula is reached again while it is being calculated
 * (a circular chain): it carries the sheet (y) and the formula cell (block) the chain was broken
 * at, after the cells of the chain have been marked for recalculation. FloatPlacement catches it.
 */
class LayoutFailure extends RuntimeException {

    /** The index of the sheet the cell is on. */
    final int y;

    /** The formula cell the chain was broken at. */
    final ArrayValue2 block;

    LayoutFailure(int y, ArrayValue2 block) {
        super("Circular calculation chain.");
        this.y = y;
        this.block = block;
    }
}
