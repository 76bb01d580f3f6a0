package app.layout;

/**
 * A view of a TileGrid2 (one row, column or region of it, TileGrid2.withBounds/withOffsets ...): the
 * same composite walk over the derived cursors, still standing for the grid of the composite it was
 * made from.
 */
class TileGridView extends TileGrid2 {

    TileGridView(Grid[] cursors, RowSource builder, EvalContext context, Grid grid) {
        super(cursors, builder, context);
        this.grid = grid;
    }
}
